/*
 * Wraps a repeated string field (field 1) of a protobuf message and converts it to and from the
 * wire format. mergeFrom appends each decoded string through addDynamicResponse, and writeTo emits
 * each string back under field 1 in list order. Unlike the sibling board messages, null strings
 * are rejected with a NullPointerException instead of being skipped.
 */
package com.baidu.entity.pb;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DynamicCardContent extends MessageMicro {
    public static final int DYNAMIC_RESPONSE_FIELD_NUMBER = 1;
    /**
     * Holds the immutable empty list until the first add replaces it with an ArrayList.
     */
    private List<String> dynamicResponse_ = Collections.emptyList();
    /**
     * -1 means no size has been computed; getSerializedSize records each result and clear resets
     * it.
     */
    private int cachedSize = -1;

    public static DynamicCardContent parseFrom(CodedInputStreamMicro input) throws IOException {
        return new DynamicCardContent().mergeFrom(input);
    }

    public static DynamicCardContent parseFrom(byte[] data) throws InvalidProtocolBufferMicroException {
        // The inherited byte-array mergeFrom returns the base type, so the cast restores
        // DynamicCardContent.
        return (DynamicCardContent) new DynamicCardContent().mergeFrom(data);
    }

    public DynamicCardContent addDynamicResponse(String value) {
        if (value == null) {
            throw new NullPointerException();
        } else if (this.dynamicResponse_.isEmpty()) {
            this.dynamicResponse_ = new ArrayList();
            this.dynamicResponse_.add(value);
            return this;
        } else {
            this.dynamicResponse_.add(value);
            return this;
        }
    }

    public final DynamicCardContent clear() {
        clearDynamicResponse();
        this.cachedSize = -1;
        return this;
    }

    public DynamicCardContent clearDynamicResponse() {
        this.dynamicResponse_ = Collections.emptyList();
        return this;
    }

    public int getCachedSize() {
        if (this.cachedSize < 0) {
            getSerializedSize();
        }
        return this.cachedSize;
    }

    public String getDynamicResponse(int i) {
        return this.dynamicResponse_.get(i);
    }

    public int getDynamicResponseCount() {
        return this.dynamicResponse_.size();
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<String> getDynamicResponseList() {
        return this.dynamicResponse_;
    }

    public int getSerializedSize() {
        int size = 0;
        for (String element : getDynamicResponseList()) {
            // computeStringSizeNoTag counts the length prefix plus the UTF-8 bytes, for example 1
            // + 2 = 3 for "ab".
            size += CodedOutputStreamMicro.computeStringSizeNoTag(element);
        }
        // Adds one byte per element for the field-1 tag, which fits in a single byte. For "ab" and
        // "xyz" the total is 3 + 4 + 2 = 9.
        int size2 = (0 + size) + (getDynamicResponseList().size() * 1);
        this.cachedSize = size2;
        return size2;
    }

    public final boolean isInitialized() {
        return true;
    }

    public DynamicCardContent mergeFrom(CodedInputStreamMicro input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                // Tag 10 is field 1 with length-delimited wire type; a tag of 0 means the input is
                // exhausted, and each repeat appends one more string.
                if (tag == 10) {
                    addDynamicResponse(input.readString());
                } else if (!parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }

    public DynamicCardContent setDynamicResponse(int i, String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        // Only replaces an existing string, so i must be below getDynamicResponseCount().
        this.dynamicResponse_.set(i, value);
        return this;
    }

    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        for (String element : getDynamicResponseList()) {
            output.writeString(1, element);
        }
    }
}
