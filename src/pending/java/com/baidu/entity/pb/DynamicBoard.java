/*
 * Holds two repeated sub-message lists of a protocol buffer message and converts them to and from
 * the protobuf wire format: RectBoard entries under field 1 and DynamicBoardCSInfo entries under
 * field 2. Parsing goes through mergeFrom, which reads tags until the input ends and appends each
 * decoded sub-message through the add methods. writeTo and getSerializedSize walk both lists in
 * the same order, field 1 before field 2, so the computed size matches the bytes written. Both
 * lists start as the shared immutable empty list and become a private ArrayList on the first add,
 * so entries must be added before they can be replaced by index.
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

public final class DynamicBoard extends MessageMicro {
    public static final int BOARDS_FIELD_NUMBER = 1;
    public static final int CS_BOARD_INFOS_FIELD_NUMBER = 2;
    /**
     * Starts as Collections.emptyList(), which is immutable; addBoards swaps in an ArrayList on
     * first use and clearBoards puts the empty list back.
     */
    private List<RectBoard> boards_ = Collections.emptyList();
    private List<DynamicBoardCSInfo> csBoardInfos_ = Collections.emptyList();
    /**
     * A value of -1 means no size has been computed yet; getSerializedSize stores each result here
     * and clear resets it.
     */
    private int cachedSize = -1;

    public static DynamicBoard parseFrom(CodedInputStreamMicro input) throws IOException {
        return new DynamicBoard().mergeFrom(input);
    }

    public static DynamicBoard parseFrom(byte[] data) throws InvalidProtocolBufferMicroException {
        // The byte-array overload is inherited from MessageMicro and returns the base type, hence
        // the cast back to DynamicBoard.
        return (DynamicBoard) new DynamicBoard().mergeFrom(data);
    }

    public DynamicBoard addBoards(RectBoard value) {
        // Null values are silently ignored rather than rejected, so the call still returns this
        // for chaining.
        if (value == null) {
            return this;
        }
        // Adding to Collections.emptyList() would throw UnsupportedOperationException, so the
        // first add replaces it with a mutable list.
        if (this.boards_.isEmpty()) {
            this.boards_ = new ArrayList();
        }
        this.boards_.add(value);
        return this;
    }

    public DynamicBoard addCsBoardInfos(DynamicBoardCSInfo value) {
        if (value == null) {
            return this;
        }
        if (this.csBoardInfos_.isEmpty()) {
            this.csBoardInfos_ = new ArrayList();
        }
        this.csBoardInfos_.add(value);
        return this;
    }

    public final DynamicBoard clear() {
        clearBoards();
        clearCsBoardInfos();
        this.cachedSize = -1;
        return this;
    }

    public DynamicBoard clearBoards() {
        this.boards_ = Collections.emptyList();
        return this;
    }

    public DynamicBoard clearCsBoardInfos() {
        this.csBoardInfos_ = Collections.emptyList();
        return this;
    }

    public RectBoard getBoards(int i) {
        return this.boards_.get(i);
    }

    public int getBoardsCount() {
        return this.boards_.size();
    }

    /**
     * Returns the backing list itself, not a copy; until a board is added it is the immutable
     * empty list.
     */
    public List<RectBoard> getBoardsList() {
        return this.boards_;
    }

    /**
     * Reuses the size from the last getSerializedSize call and computes it only when none has been
     * recorded.
     */
    public int getCachedSize() {
        if (this.cachedSize < 0) {
            getSerializedSize();
        }
        return this.cachedSize;
    }

    public DynamicBoardCSInfo getCsBoardInfos(int i) {
        return this.csBoardInfos_.get(i);
    }

    public int getCsBoardInfosCount() {
        return this.csBoardInfos_.size();
    }

    public List<DynamicBoardCSInfo> getCsBoardInfosList() {
        return this.csBoardInfos_;
    }

    public int getSerializedSize() {
        int size = 0;
        for (RectBoard element : getBoardsList()) {
            // Each entry costs its tag, its length prefix and its body; a RectBoard whose body is
            // 5 bytes adds 1 + 1 + 5 = 7.
            size += CodedOutputStreamMicro.computeMessageSize(1, element);
        }
        for (DynamicBoardCSInfo element2 : getCsBoardInfosList()) {
            size += CodedOutputStreamMicro.computeMessageSize(2, element2);
        }
        this.cachedSize = size;
        return size;
    }

    public final boolean isInitialized() {
        // Only the RectBoard entries are checked; csBoardInfos are not consulted, and one
        // uninitialized board makes the whole message report false.
        for (RectBoard element : getBoardsList()) {
            if (!element.isInitialized()) {
                return false;
            }
        }
        return true;
    }

    public DynamicBoard mergeFrom(CodedInputStreamMicro input) throws IOException {
        while (true) {
            // Tags follow protobuf's (field << 3) | wireType layout: 10 is field 1 and 18 is field
            // 2, both length-delimited, while 0 means the input is exhausted. Calling mergeFrom on
            // a message that already holds entries appends to both lists.
            int tag = input.readTag();
            if (tag != 0) {
                if (tag == 10) {
                    RectBoard rectBoard = new RectBoard();
                    input.readMessage(rectBoard);
                    addBoards(rectBoard);
                } else if (tag == 18) {
                    DynamicBoardCSInfo dynamicBoardCSInfo = new DynamicBoardCSInfo();
                    input.readMessage(dynamicBoardCSInfo);
                    addCsBoardInfos(dynamicBoardCSInfo);
                } else if (!parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }

    public DynamicBoard setBoards(int i, RectBoard value) {
        if (value == null) {
            return this;
        }
        // Only replaces an existing entry, so i must be below getBoardsCount(); a null value
        // leaves the list unchanged.
        this.boards_.set(i, value);
        return this;
    }

    public DynamicBoard setCsBoardInfos(int i, DynamicBoardCSInfo value) {
        if (value == null) {
            return this;
        }
        this.csBoardInfos_.set(i, value);
        return this;
    }

    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        for (RectBoard element : getBoardsList()) {
            output.writeMessage(1, element);
        }
        for (DynamicBoardCSInfo element2 : getCsBoardInfosList()) {
            output.writeMessage(2, element2);
        }
    }
}
