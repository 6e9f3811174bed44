/*
 * Holds the outcome of an API call (status code, error code, message, raw headers and raw body
 * bytes), filled in through chained setters after construction. The constructor registers five
 * named handlers with the base response; each reads its field when invoked, so values set later
 * are what it returns. The body stays as bytes and is decoded through BodyDecoder with the request
 * and scope on each read.
 */
package com.prirara.ad.sdk.response;

import com.prirara.ad.sdk.core.codec.BodyDecoder;
import com.prirara.ad.sdk.core.handler.ResponseHandler;
import com.prirara.ad.sdk.core.transport.BaseResponse;
import com.prirara.ad.sdk.d.tree.ApiRequestBase;
import com.prirara.ad.sdk.d.tree.Cell;
import com.prirara.ad.sdk.d.tree.JsonObject2;
import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.util.HeaderUtils;

import java.util.List;
import java.util.Map;

public class ApiResponse extends BaseResponse {
    /**
     * Zero means success; each failure kind has its own negative value.
     */
    public static final int CODE_CANCELLED = -4;
    public static final int CODE_INVALID = -999;
    public static final int CODE_NET_ERROR = -1;
    public static final int CODE_OK = 0;
    public static final int CODE_PARSE_ERROR = -3;
    public static final int CODE_SERVER_ERROR = -5;
    public static final int CODE_TIMEOUT = -2;
    public static final int CODE_UNKNOWN = -6;
    private byte[] body;
    /**
     * Starts at -1, equal to CODE_NET_ERROR, so a response whose code is never set reports a
     * network error.
     */
    private int code = -1;
    private int errorCode = 0;
    private Map<String, List<String>> headers;
    private String message;

    class MessageHandler extends ResponseHandler {
        MessageHandler() {
        }

        @Override
        public Cell handle(Cell cell) {
            return ApiResponse.this.message != null ? JsonValue.ofString(ApiResponse.this.message) : JsonValue.NIL;
        }
    }

    class HeaderHandler extends ResponseHandler {
        HeaderHandler() {
        }

        @Override
        public Cell handle(Cell cell) {
            // An optional second argument selects a single header by name
            String name = null;
            // With one entry or fewer, name stays null and getHeader returns the whole header map.
            if (cell.count() > 1) {
                name = cell.optString(2, (String) null);
            }
            return ApiResponse.this.getHeader(name);
        }
    }

    /**
     * Like CodeHandler, ignores its argument and wraps the current field, giving 0 unless
     * setErrorCode ran.
     */
    class ErrorCodeHandler extends ResponseHandler {
        ErrorCodeHandler() {
        }

        @Override
        public Cell handle(Cell cell) {
            return JsonValue.ofInt(ApiResponse.this.errorCode);
        }
    }

    class CodeHandler extends ResponseHandler {
        CodeHandler() {
        }

        @Override
        public Cell handle(Cell cell) {
            return JsonValue.ofInt(ApiResponse.this.code);
        }
    }

    /**
     * Delegates to getBodyResult, so the body is decoded again on every "data" lookup.
     */
    class BodyHandler extends ResponseHandler {
        BodyHandler() {
        }

        @Override
        public Cell handle(Cell cell) {
            return ApiResponse.this.getBodyResult();
        }
    }

    public ApiResponse(ApiRequestBase apiRequestBase, JsonValue jsonValue, Cell cell) {
        super(apiRequestBase, jsonValue, cell);
        // Handlers are inner classes bound to this instance, so each answers from this response's
        // own fields.
        initHandlers();
    }

    private void initHandlers() {
        registerHandler("data", new BodyHandler());
        registerHandler("code", new CodeHandler());
        registerHandler("errorCode", new ErrorCodeHandler());
        registerHandler("header", new HeaderHandler());
        registerHandler("message", new MessageHandler());
    }

    public JsonValue getBodyResult() {
        // A null body gives NIL; otherwise a new decoder is built from the request base and scope
        // and run over the whole array.
        return this.body != null ? new BodyDecoder(getRequestBase(), getScope(), null).decode(this.body) : JsonValue.NIL;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Builds a fresh object under the same five keys the handlers answer, a snapshot of the
     * current values.
     */
    public JsonObject2 toJsonObject() {
        JsonObject2 jsonObject2 = new JsonObject2();
        jsonObject2.put("data", new BodyDecoder(getRequestBase(), getScope(), null).decode(this.body));
        jsonObject2.put("code", JsonValue.ofInt(this.code));
        jsonObject2.put("errorCode", JsonValue.ofInt(this.errorCode));
        jsonObject2.put("header", HeaderUtils.fromHeaderMap(this.headers));
        jsonObject2.put("message", this.message != null ? JsonValue.ofString(this.message) : JsonValue.NIL);
        return jsonObject2;
    }

    /**
     * Setters return this so a response can be filled in one chain, e.g.
     * setCode(CODE_OK).setBody(bytes).
     */
    public ApiResponse setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public ApiResponse setCode(int code) {
        this.code = code;
        return this;
    }

    public JsonValue getHeader(String name) {
        // No headers gives NIL; a null name converts the whole map; otherwise only the list stored
        // under that exact key is converted.
        return this.headers != null ? name != null ? HeaderUtils.fromValues(this.headers.get(name)) : HeaderUtils.fromHeaderMap(this.headers) : JsonValue.NIL;
    }

    public ApiResponse setMessage(String message) {
        this.message = message;
        return this;
    }

    public ApiResponse setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
        return this;
    }

    public ApiResponse setBody(byte[] body) {
        this.body = body;
        return this;
    }
}
