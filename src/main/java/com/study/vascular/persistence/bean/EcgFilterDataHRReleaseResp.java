package com.study.vascular.persistence.bean;

/**
 * The release build's page of filtered ECG records: the same reply.
 */
public class EcgFilterDataHRReleaseResp extends EcgFilterDataHRResp {
}
