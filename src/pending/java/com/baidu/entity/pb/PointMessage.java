/*
 * Holds a protobuf-micro message with two optional int coordinates, x in field 1 and y in field 2,
 * each with a presence flag. A field counts toward getSerializedSize and is written by writeTo
 * only when its flag is set. So an explicitly set 0 is still sent, while a cleared field is not.
 * Parsing merges tags until end of input or an unknown field that cannot be skipped.
 */
package com.baidu.entity.pb;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class PointMessage extends MessageMicro {
	public static final int X_FIELD_NUMBER = 1;
	public static final int Y_FIELD_NUMBER = 2;
	private boolean hasX;
	private boolean hasY;
	private int x_ = 0;
	private int y_ = 0;
	/**
	 * Holds -1 until getSerializedSize runs; clear resets it, setters do not.
	 */
	private int cachedSize = -1;

	public static PointMessage parseFrom(CodedInputStreamMicro input) throws IOException {
		return new PointMessage().mergeFrom(input);
	}

	public static PointMessage parseFrom(byte[] data) throws InvalidProtocolBufferMicroException {
		return (PointMessage) new PointMessage().mergeFrom(data);
	}

	public final PointMessage clear() {
		clearX();
		clearY();
		this.cachedSize = -1;
		return this;
	}

	public PointMessage clearX() {
		this.hasX = false;
		this.x_ = 0;
		return this;
	}

	public PointMessage clearY() {
		this.hasY = false;
		this.y_ = 0;
		return this;
	}

	public int getCachedSize() {
		if (this.cachedSize < 0) {
			getSerializedSize();
		}
		return this.cachedSize;
	}

	public int getSerializedSize() {
		int i = 0;
		if (hasX()) {
			// Each int32 field costs its tag byte plus a varint. x = 5 takes 2 bytes, while a
			// negative x takes 11 because int32 negatives are sign-extended to ten varint bytes.
			i = 0 + CodedOutputStreamMicro.computeInt32Size(1, getX());
		}
		if (hasY()) {
			i += CodedOutputStreamMicro.computeInt32Size(2, getY());
		}
		this.cachedSize = i;
		return i;
	}

	public int getX() {
		return this.x_;
	}

	public int getY() {
		return this.y_;
	}

	public boolean hasX() {
		return this.hasX;
	}

	public boolean hasY() {
		return this.hasY;
	}

	public final boolean isInitialized() {
		return true;
	}

	public PointMessage mergeFrom(CodedInputStreamMicro input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
			default:
				if (parseUnknownField(input, tag))
					continue;
				// an unknown field that can't be skipped ends the message
			case 0:
				return this;
			// Tag 8 is field 1 and tag 16 is field 2, both varints; repeated occurrences keep the
			// last value.
			case 8:
				setX(input.readInt32());
				break;
			case 16:
				setY(input.readInt32());
			}
		}
	}

	public PointMessage setX(int value) {
		this.hasX = true;
		this.x_ = value;
		return this;
	}

	public PointMessage setY(int value) {
		this.hasY = true;
		this.y_ = value;
		return this;
	}

	public void writeTo(CodedOutputStreamMicro output) throws IOException {
		if (hasX())
			output.writeInt32(1, getX());
		if (hasY())
			output.writeInt32(2, getY());
	}
}
