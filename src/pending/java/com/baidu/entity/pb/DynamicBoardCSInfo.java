/*
 * Represents one protobuf message with seven optional scalar fields and one repeated BoardButton
 * field, and converts it to and from the wire format. Each scalar has a value plus a has-flag: the
 * setter sets both, clear resets both, and only fields whose flag is set are sized and written.
 * Two fields are raw byte strings and five are int32 values. mergeFrom maps each wire tag to the
 * matching setter or to addBoardButton, and writeTo and getSerializedSize visit the fields in the
 * same ascending field-number order so the size agrees with the output.
 */
package com.baidu.entity.pb;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DynamicBoardCSInfo extends MessageMicro {
    public static final int BOARD_BUTTON_FIELD_NUMBER = 8;
    public static final int COUPON_URL_FIELD_NUMBER = 7;
    public static final int CS_BELONG_FIELD_NUMBER = 4;
    public static final int CS_DIST_FIELD_NUMBER = 6;
    public static final int CS_OFF_HIGHWAY_FIELD_NUMBER = 3;
    public static final int CS_TYPE_FIELD_NUMBER = 2;
    public static final int REC_UID_FIELD_NUMBER = 1;
    public static final int SHOW_TAGS_FIELD_NUMBER = 5;
    /**
     * Presence flags, kept separate from the values: a field set to 0 or to an empty byte string
     * is still written once its flag is true.
     */
    private boolean hasCouponUrl;
    private boolean hasCsBelong;
    private boolean hasCsDist;
    private boolean hasCsOffHighway;
    private boolean hasCsType;
    private boolean hasRecUid;
    private boolean hasShowTags;
    /**
     * Starts as the immutable empty list; addBoardButton replaces it with an ArrayList on the
     * first add.
     */
    private List<BoardButton> boardButton_ = Collections.emptyList();
    private ByteStringMicro couponUrl_ = ByteStringMicro.EMPTY;
    private int csBelong_ = 0;
    private int csDist_ = 0;
    private int csOffHighway_ = 0;
    private int csType_ = 0;
    /**
     * -1 marks the size as not yet computed; getSerializedSize overwrites it and clear resets it.
     */
    private int cachedSize = -1;
    private ByteStringMicro recUid_ = ByteStringMicro.EMPTY;
    private int showTags_ = 0;

    public static DynamicBoardCSInfo parseFrom(CodedInputStreamMicro input) throws IOException {
        return new DynamicBoardCSInfo().mergeFrom(input);
    }

    public static DynamicBoardCSInfo parseFrom(byte[] data) throws InvalidProtocolBufferMicroException {
        // The inherited byte-array mergeFrom returns the base type, so the result is cast back.
        return (DynamicBoardCSInfo) new DynamicBoardCSInfo().mergeFrom(data);
    }

    public DynamicBoardCSInfo addBoardButton(BoardButton value) {
        // A null button is ignored, not added.
        if (value == null) {
            return this;
        }
        // The emptyList placeholder cannot be added to, so it is swapped for a mutable list before
        // the first add.
        if (this.boardButton_.isEmpty()) {
            this.boardButton_ = new ArrayList();
        }
        this.boardButton_.add(value);
        return this;
    }

    /**
     * Resets every field through its own clear method, so all has-flags end up false, scalars
     * return to 0, byte strings to EMPTY, and the button list to the empty list.
     */
    public final DynamicBoardCSInfo clear() {
        clearRecUid();
        clearCsType();
        clearCsOffHighway();
        clearCsBelong();
        clearShowTags();
        clearCsDist();
        clearCouponUrl();
        clearBoardButton();
        this.cachedSize = -1;
        return this;
    }

    public DynamicBoardCSInfo clearBoardButton() {
        this.boardButton_ = Collections.emptyList();
        return this;
    }

    public DynamicBoardCSInfo clearCouponUrl() {
        this.hasCouponUrl = false;
        this.couponUrl_ = ByteStringMicro.EMPTY;
        return this;
    }

    public DynamicBoardCSInfo clearCsBelong() {
        this.hasCsBelong = false;
        this.csBelong_ = 0;
        return this;
    }

    public DynamicBoardCSInfo clearCsDist() {
        this.hasCsDist = false;
        this.csDist_ = 0;
        return this;
    }

    public DynamicBoardCSInfo clearCsOffHighway() {
        this.hasCsOffHighway = false;
        this.csOffHighway_ = 0;
        return this;
    }

    public DynamicBoardCSInfo clearCsType() {
        this.hasCsType = false;
        this.csType_ = 0;
        return this;
    }

    public DynamicBoardCSInfo clearRecUid() {
        this.hasRecUid = false;
        this.recUid_ = ByteStringMicro.EMPTY;
        return this;
    }

    public DynamicBoardCSInfo clearShowTags() {
        this.hasShowTags = false;
        this.showTags_ = 0;
        return this;
    }

    public BoardButton getBoardButton(int i) {
        return this.boardButton_.get(i);
    }

    public int getBoardButtonCount() {
        return this.boardButton_.size();
    }

    /**
     * Returns the live backing list rather than a copy; while no button has been added it is the
     * immutable empty list.
     */
    public List<BoardButton> getBoardButtonList() {
        return this.boardButton_;
    }

    /**
     * Returns the size cached by the last getSerializedSize call, computing it only when nothing
     * is cached.
     */
    public int getCachedSize() {
        if (this.cachedSize < 0) {
            getSerializedSize();
        }
        return this.cachedSize;
    }

    public ByteStringMicro getCouponUrl() {
        return this.couponUrl_;
    }

    public int getCsBelong() {
        return this.csBelong_;
    }

    public int getCsDist() {
        return this.csDist_;
    }

    public int getCsOffHighway() {
        return this.csOffHighway_;
    }

    public int getCsType() {
        return this.csType_;
    }

    public ByteStringMicro getRecUid() {
        return this.recUid_;
    }

    public int getSerializedSize() {
        // Sums the encoded size of each present field. As an example, csType set to 300 adds
        // computeInt32Size(2, 300) = 1 tag byte + 2 varint bytes = 3, and a negative int32 takes a
        // 10-byte varint under protobuf encoding.
        int size = hasRecUid() ? 0 + CodedOutputStreamMicro.computeBytesSize(1, getRecUid()) : 0;
        if (hasCsType()) {
            size += CodedOutputStreamMicro.computeInt32Size(2, getCsType());
        }
        if (hasCsOffHighway()) {
            size += CodedOutputStreamMicro.computeInt32Size(3, getCsOffHighway());
        }
        if (hasCsBelong()) {
            size += CodedOutputStreamMicro.computeInt32Size(4, getCsBelong());
        }
        if (hasShowTags()) {
            size += CodedOutputStreamMicro.computeInt32Size(5, getShowTags());
        }
        if (hasCsDist()) {
            size += CodedOutputStreamMicro.computeInt32Size(6, getCsDist());
        }
        if (hasCouponUrl()) {
            size += CodedOutputStreamMicro.computeBytesSize(7, getCouponUrl());
        }
        // Each button adds its tag, its length prefix and its own serialized size.
        for (BoardButton element : getBoardButtonList()) {
            size += CodedOutputStreamMicro.computeMessageSize(8, element);
        }
        this.cachedSize = size;
        return size;
    }

    public int getShowTags() {
        return this.showTags_;
    }

    public boolean hasCouponUrl() {
        return this.hasCouponUrl;
    }

    public boolean hasCsBelong() {
        return this.hasCsBelong;
    }

    public boolean hasCsDist() {
        return this.hasCsDist;
    }

    public boolean hasCsOffHighway() {
        return this.hasCsOffHighway;
    }

    public boolean hasCsType() {
        return this.hasCsType;
    }

    public boolean hasRecUid() {
        return this.hasRecUid;
    }

    public boolean hasShowTags() {
        return this.hasShowTags;
    }

    /**
     * No field of this message is required, so it always reports initialized.
     */
    public final boolean isInitialized() {
        return true;
    }

    public DynamicBoardCSInfo mergeFrom(CodedInputStreamMicro input) throws IOException {
        while (true) {
            // Tags follow protobuf's (field << 3) | wireType layout: 10, 58 and 66 are fields 1, 7
            // and 8 as length-delimited data, and 16 to 48 are fields 2 to 6 as varints; a tag of
            // 0 means the input is exhausted. A repeated scalar tag overwrites the earlier value,
            // while each tag 66 appends another button.
            int tag = input.readTag();
            if (tag != 0) {
                if (tag == 10) {
                    setRecUid(input.readBytes());
                } else if (tag == 16) {
                    setCsType(input.readInt32());
                } else if (tag == 24) {
                    setCsOffHighway(input.readInt32());
                } else if (tag == 32) {
                    setCsBelong(input.readInt32());
                } else if (tag == 40) {
                    setShowTags(input.readInt32());
                } else if (tag == 48) {
                    setCsDist(input.readInt32());
                } else if (tag == 58) {
                    setCouponUrl(input.readBytes());
                } else if (tag == 66) {
                    BoardButton boardButton = new BoardButton();
                    input.readMessage(boardButton);
                    addBoardButton(boardButton);
                } else if (!parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }

    public DynamicBoardCSInfo setBoardButton(int i, BoardButton value) {
        if (value == null) {
            return this;
        }
        // Replaces an existing button only, so i must be less than getBoardButtonCount(); a null
        // value is ignored.
        this.boardButton_.set(i, value);
        return this;
    }

    public DynamicBoardCSInfo setCouponUrl(ByteStringMicro value) {
        // The flag is set before the value is stored, so the field is written even if value is
        // ByteStringMicro.EMPTY.
        this.hasCouponUrl = true;
        this.couponUrl_ = value;
        return this;
    }

    public DynamicBoardCSInfo setCsBelong(int value) {
        this.hasCsBelong = true;
        this.csBelong_ = value;
        return this;
    }

    public DynamicBoardCSInfo setCsDist(int value) {
        this.hasCsDist = true;
        this.csDist_ = value;
        return this;
    }

    public DynamicBoardCSInfo setCsOffHighway(int value) {
        this.hasCsOffHighway = true;
        this.csOffHighway_ = value;
        return this;
    }

    public DynamicBoardCSInfo setCsType(int value) {
        // Marks the field present, so it is serialized even when value is 0.
        this.hasCsType = true;
        this.csType_ = value;
        return this;
    }

    public DynamicBoardCSInfo setRecUid(ByteStringMicro value) {
        this.hasRecUid = true;
        this.recUid_ = value;
        return this;
    }

    public DynamicBoardCSInfo setShowTags(int value) {
        this.hasShowTags = true;
        this.showTags_ = value;
        return this;
    }

    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        // Writes the present fields in ascending field-number order, matching the order in
        // getSerializedSize.
        if (hasRecUid()) {
            output.writeBytes(1, getRecUid());
        }
        if (hasCsType()) {
            output.writeInt32(2, getCsType());
        }
        if (hasCsOffHighway()) {
            output.writeInt32(3, getCsOffHighway());
        }
        if (hasCsBelong()) {
            output.writeInt32(4, getCsBelong());
        }
        if (hasShowTags()) {
            output.writeInt32(5, getShowTags());
        }
        if (hasCsDist()) {
            output.writeInt32(6, getCsDist());
        }
        if (hasCouponUrl()) {
            output.writeBytes(7, getCouponUrl());
        }
        for (BoardButton element : getBoardButtonList()) {
            output.writeMessage(8, element);
        }
    }
}
