/*
 * Gathers the header names, query parameter names and response-format values that the Swift client
 * code sends and reads, as constants on one interface so classes can refer to them by name.
 */
package com.quanoren.auto.commons.swift;

public interface SwiftHttpConstants {

    String HEADER_AUTH_TOKEN = "X-Auth-Token";
    String HEADER_AUTH_USER = "X-Auth-User";
    String HEADER_AUTH_KEY = "X-Auth-Key";

    String HEADER_STORAGE_URL = "X-Storage-Url";
    String HEADER_STORAGE_USER = "X-Storage-User";
    String HEADER_STORAGE_PASS = "X-Storage-Pass";

    String QUERY_PARAM_LIMIT = "limit";
    /**
     * Paired with the RESPONSE_FORMAT values below to ask a listing for plain text, XML or JSON.
     */
    String QUERY_PARAM_FORMAT = "format";

    String RESPONSE_FORMAT_PLAIN = "plain";
    String RESPONSE_FORMAT_XML = "xml";
    String RESPONSE_FORMAT_JSON = "json";

    String HEADER_ACCOUNT_OBJECT_COUNT = "X-Account-Object-Count";
    String HEADER_ACCOUNT_CONTAINER_COUNT = "X-Account-Container-Count";
    String HEADER_ACCOUNT_BYTES_USED = "X-Account-Bytes-Used";
    String HEADER_CONTAINER_OBJECT_COUNT = "X-Container-Object-Count";
    String HEADER_CONTAINER_BYTES_USED = "X-Container-Bytes-Used";

    String HEADER_CONTAINER_READ = "X-Container-Read";
    String HEADER_CONTAINER_WRITE = "X-Container-Write";
    String HEADER_REMOVE_CONTAINER_READ = "X-Remove-Container-Read";
    String HEADER_REMOVE_CONTAINER_WRITE = "X-Remove-Container-Write";

    String HEADER_ACCEPT_RANGED = "Accept-Ranges";
    String HEADER_VERSION_LOCATION = "X-Versions-Location";

    String HEADER_CONTAINER_SYNC_TO = "X-Container-Sync-To";
    String HEADER_CONTAINER_SYNC_KEY = "X-Container-Sync-Key";

    String HEADER_REMOVE_CONTAINER_META = "X-Remove-Container";
    String HEADER_REMOVE_CONTAINER_META_QUOTA = "X-Remove-Container-Meta-Quota-Bytes";

    String HEADER_META_QUOTA_BYTES = "Meta-Quota-Bytes";

    String HEADER_READ = "Read";
    String HEADER_WRITE = "Write";

    String HEADER_CONTAINER_META = "X-Container-Meta";
    String HEADER_CONTAINER_META_QUOTA = "X-Container-Meta-Quota-Bytes";
    /**
     * Ends with a hyphen because it is a prefix: the metadata key is appended to it, so key Color
     * gives X-Object-Meta-Color.
     */
    String HEADER_OBJECT_META = "X-Object-Meta-";

    /**
     * Same text as the key SwiftResult matches when it reads the transaction id out of raw output,
     * so the two must stay in step.
     */
    String HEADER_TID = "X-Trans-Id";
    String HEADER_DATE = "Date";

    String PARAM_DELETE = "delete";
    String PARAM_LOCATION = "location";
    String PARAM_REQUEST_PAYMENT = "requestPayment";
    String PARAM_RESPONSE_CONTENT_TYPE = "response-content-type";
    String PARAM_RESPONSE_CONTENT_LANG = "response-content-language";
    String PARAM_RESPONSE_EXPIRES = "response-expires";
    String PARAM_RESPONSE_CACHE_CONTROL = "response-cache-control";
    String PARAM_RESPONSE_CONTENT_DISPOSITION = "response-content-disposition";
    String PARAM_RESPONSE_CONTENT_ENCODING = "response-content-encoding";

    /**
     * Holds the same text as QUERY_PARAM_LIMIT, so either constant yields the same query.
     */
    String PARAM_LIMIT = "limit";
    String PARAM_DELIMITER = "delimiter";
    String PARAM_PREFIX = "prefix";
    String PARAM_PATH = "path";

    String PARAM_MARKER = "marker";
    /**
     * Listings page with these: marker returns names after it and end_marker returns names before
     * it, both compared in sort order.
     */
    String PARAM_END_MARKER = "end_marker";
}
