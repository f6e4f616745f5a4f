package com.huawei.hiresearch.bridge.provider;

import com.huawei.hiresearch.bridge.BridgeClient;
import com.huawei.hiresearch.bridge.model.bridge.QuestionResult;
import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;
import com.huawei.hiresearch.bridge.model.response.bridge.QuestionnaireInfosResp;
import com.huawei.hiresearch.bridge.model.response.dataupload.DataUploadResultResp;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchAttachmentField;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.base.SensorData;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Stand-in for the HiResearch SDK: study-data uploads (metadata as JSON, the files named by
 * {@link HiResearchAttachmentField} fields sent along) and questionnaires.
 */
public class BridgeDataProvider {
    /** Upload progress listener of the SDK; the app passes none. */
    public interface UploadListener {
    }

    public Observable<HttpMessageResponse> upload(HiResearchBaseMetadata metadata, UploadListener listener) {
        return send(() -> Arrays.asList(record(metadata, false)), HttpMessageResponse.class);
    }

    public Observable<HttpMessageResponse> uploadWithAttachment(List<? extends HiResearchBaseMetadata> metadata) {
        return send(() -> {
            List<Map<String, Object>> records = new ArrayList<>();
            for (HiResearchBaseMetadata m : metadata) {
                records.add(record(m, true));
            }
            return records;
        }, HttpMessageResponse.class);
    }

    public Observable<HttpMessageResponse> uploadWithAttachment(HiResearchBaseMetadata metadata, UploadListener listener, boolean async) {
        return uploadWithAttachment(Arrays.asList(metadata));
    }

    public Observable<HttpMessageResponse> uploadSportHealth(List<? extends SensorData> data, UploadListener listener) {
        return uploadSportHealth(listener, new List[]{data});
    }

    public Observable<HttpMessageResponse> uploadSportHealth(UploadListener listener, List<? extends SensorData>[] data) {
        return send(() -> {
            List<Map<String, Object>> records = new ArrayList<>();
            for (List<? extends SensorData> list : data) {
                for (SensorData item : list) {
                    records.add(record(item, false));
                }
            }
            return records;
        }, HttpMessageResponse.class);
    }

    public Observable<QuestionnaireInfosResp> getQuestionnaires(String projectId) {
        return BridgeClient.observe("/questionnaires?projectId=" + projectId, null, QuestionnaireInfosResp.class);
    }

    public Observable<DataUploadResultResp> uploadQuestionnaire(String questionnaireId, List<QuestionResult> results) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("questionnaireId", questionnaireId);
        metadata.put("results", results);
        metadata.put("recordtime", System.currentTimeMillis());
        Map<String, Object> record = new HashMap<>();
        record.put("name", "questionnaire_result");
        record.put("metadata", metadata);
        return send(() -> Arrays.asList(record), DataUploadResultResp.class);
    }

    /** The records are built (attachments read) when subscribed, so a failure there reaches onError. */
    private static <T> Observable<T> send(Callable<List<Map<String, Object>>> records, Class<T> type) {
        return Observable.defer(() -> {
            Map<String, Object> body = new HashMap<>();
            body.put("records", records.call());
            return BridgeClient.observe("/study/upload", body, type);
        });
    }

    /** name and version from the class's {@link HiResearchMetadata}, the object's fields, the attachments read. */
    private static Map<String, Object> record(Object data, boolean withAttachments) {
        Map<String, Object> record = new HashMap<>();
        HiResearchMetadata meta = data.getClass().getAnnotation(HiResearchMetadata.class);
        record.put("name", meta != null ? meta.name() : data.getClass().getSimpleName());
        record.put("version", meta != null ? meta.version() : "1");
        record.put("metadata", BridgeClient.GSON.toJsonTree(data));
        Map<String, Object> attachments = new HashMap<>();
        for (Class<?> c = data.getClass(); withAttachments && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(HiResearchAttachmentField.class) == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object path = field.get(data);
                    if (path != null && new File(path.toString()).isFile()) {
                        attachments.put(field.getName(), Base64.getEncoder().encodeToString(Files.readAllBytes(new File(path.toString()).toPath())));
                    }
                } catch (IllegalAccessException | java.io.IOException e) {
                    throw new IllegalStateException("attachment " + field.getName(), e);
                }
            }
        }
        record.put("attachments", attachments);
        return record;
    }
}
