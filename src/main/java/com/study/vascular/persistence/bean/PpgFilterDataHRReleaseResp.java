package com.study.vascular.persistence.bean;

/**
 * The release build's page of filtered PPG records: the same reply.
 */
public class PpgFilterDataHRReleaseResp extends PpgFilterDataHRResp {
}
