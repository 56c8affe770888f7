package com.tellalio.android.argus.reports;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's reports of one kind: GET "reports" (newest first, created before a time, at most a
 * number), or POST "reports" to request a new report for a time span. Both answer {"reports": [...]}.
 */
public class ReportsRequest extends AbstractAPIRequest<List<ReportData>> {

    private final Map<String, String> mParameters = new HashMap<>();

    private ReportsRequest(String method, Session session) {
        super(method, session);
    }

    /**
     * The reports of the kind created before the time (all when null), at most limit of them.
     */
    public static ReportsRequest list(Session session, String reportType, Long createdBefore, int limit) {
        ReportsRequest request = new ReportsRequest("GET", session);
        request.mParameters.put("type", reportType);
        request.mParameters.put("limit", String.valueOf(limit));
        if (createdBefore != null) {
            request.mParameters.put("createdBefore", String.valueOf(createdBefore));
        }
        return request;
    }

    /**
     * Asks for a new report of the kind over the time span (milliseconds), sent to the e-mail.
     */
    public static ReportsRequest generate(Session session, String reportType, long from, long to, String email) {
        ReportsRequest request = new ReportsRequest("POST", session);
        request.mParameters.put("type", reportType);
        request.mParameters.put("from", String.valueOf(from));
        request.mParameters.put("to", String.valueOf(to));
        if (email != null) {
            request.mParameters.put("email", email);
        }
        return request;
    }

    @Override
    public String getEncodedPath() {
        return "reports";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        return mParameters;
    }

    @Override
    public List<ReportData> parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode root = mapper.readTree(stream);
            ensureNotErrorOrThrowException(root);
            List<ReportData> reports = new ArrayList<>();
            JsonNode list = root.has("reports") ? root.get("reports") : root;
            if (list != null && list.isArray()) {
                for (JsonNode node : list) {
                    reports.add(mapper.treeToValue(node, ReportData.class));
                }
            }
            return reports;
        } catch (APIException e) {
            throw e;
        } catch (Exception e) {
            throw new APIException(e);
        }
    }
}
