/*
 * Holds a protobuf-micro message with two optional fields: a byte-string description in field 1
 * and an int color in field 2. Each field has its own presence flag. Setters raise the flag, and
 * clear methods drop it and restore the default. Only flagged fields are sized by
 * getSerializedSize, written by writeTo and counted in cachedSize. Parsing starts from a new
 * instance and merges wire data into it until end of input.
 */
package com.baidu.entity.pb;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class PoiStatus extends MessageMicro {
	public static final int COLOR_FIELD_NUMBER = 2;
	public static final int DESC_FIELD_NUMBER = 1;
	private boolean hasColor;
	private boolean hasDesc;
	private ByteStringMicro desc_ = ByteStringMicro.EMPTY;
	private int color_ = 0;
	/**
	 * Stays -1 until getSerializedSize runs; clear puts it back to -1, but the setters leave it as
	 * is.
	 */
	private int cachedSize = -1;

	public static PoiStatus parseFrom(CodedInputStreamMicro input) throws IOException {
		return new PoiStatus().mergeFrom(input);
	}

	public static PoiStatus parseFrom(byte[] data) throws InvalidProtocolBufferMicroException {
		return (PoiStatus) new PoiStatus().mergeFrom(data);
	}

	public final PoiStatus clear() {
		clearDesc();
		clearColor();
		this.cachedSize = -1;
		return this;
	}

	public PoiStatus clearColor() {
		this.hasColor = false;
		this.color_ = 0;
		return this;
	}

	public PoiStatus clearDesc() {
		this.hasDesc = false;
		this.desc_ = ByteStringMicro.EMPTY;
		return this;
	}

	/**
	 * Computes the size only when none is stored yet; otherwise returns the last computed value,
	 * which may predate later setter calls.
	 */
	public int getCachedSize() {
		if (this.cachedSize < 0) {
			getSerializedSize();
		}
		return this.cachedSize;
	}

	public int getColor() {
		return this.color_;
	}

	public ByteStringMicro getDesc() {
		return this.desc_;
	}

	public int getSerializedSize() {
		int i = 0;
		if (hasDesc()) {
			i = 0 + CodedOutputStreamMicro.computeBytesSize(1, getDesc());
		}
		if (hasColor()) {
			i += CodedOutputStreamMicro.computeInt32Size(2, getColor());
		}
		this.cachedSize = i;
		return i;
	}

	public boolean hasColor() {
		return this.hasColor;
	}

	public boolean hasDesc() {
		return this.hasDesc;
	}

	public final boolean isInitialized() {
		return true;
	}

	public PoiStatus mergeFrom(CodedInputStreamMicro input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
			default:
				if (parseUnknownField(input, tag))
					continue;
				// an unknown field that can't be skipped ends the message
			case 0:
				return this;
			// Tag 10 is field 1 with wire type 2 (length-delimited), and tag 16 below is field 2
			// with wire type 0 (varint). A later occurrence of either field overwrites the earlier
			// value.
			case 10:
				setDesc(input.readBytes());
				break;
			case 16:
				setColor(input.readInt32());
			}
		}
	}

	public PoiStatus setColor(int value) {
		this.hasColor = true;
		this.color_ = value;
		return this;
	}

	public PoiStatus setDesc(ByteStringMicro value) {
		this.hasDesc = true;
		this.desc_ = value;
		return this;
	}

	public void writeTo(CodedOutputStreamMicro output) throws IOException {
		if (hasDesc())
			output.writeBytes(1, getDesc());
		if (hasColor())
			output.writeInt32(2, getColor());
	}
}
