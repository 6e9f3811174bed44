/*
 * Holds one protobuf-micro message of nine optional numeric and byte-string fields and converts it
 * to and from the wire format. Each field pairs a value with a presence flag: setters raise the
 * flag, and clear methods drop it and restore the default. Only flagged fields are counted by
 * getSerializedSize and written by writeTo. mergeFrom feeds each decoded field through the same
 * setters, so parsing and manual building share one path.
 */
package com.baidu.entity.pb;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class SceneMessage
  extends MessageMicro
{
  /**
   * These numbers are the tag numbers used by writeTo, getSerializedSize and mergeFrom; changing
   * one breaks compatibility with data already encoded.
   */
  public static final int DIRECTION_FIELD_NUMBER = 9;
  public static final int FROM_FIELD_NUMBER = 7;
  public static final int LABEL_NAME_FIELD_NUMBER = 5;
  public static final int LABEL_STYLE_ID_FIELD_NUMBER = 4;
  public static final int NAME_FIELD_NUMBER = 3;
  public static final int RANK_FIELD_NUMBER = 6;
  public static final int SCENE_CODE_FIELD_NUMBER = 1;
  public static final int STYLE_ID_FIELD_NUMBER = 2;
  public static final int TO_FIELD_NUMBER = 8;
  /**
   * -1 means no size computed yet; getSerializedSize stores its result here and clear sets it back
   * to -1.
   */
  private int cachedSize = -1;
  private int direction_ = 0;
  private int from_ = 0;
  /**
   * A field is written only when its flag is true, so setFrom(0) is still encoded while a cleared
   * field is not.
   */
  private boolean hasDirection;
  private boolean hasFrom;
  private boolean hasLabelName;
  private boolean hasLabelStyleId;
  private boolean hasName;
  private boolean hasRank;
  private boolean hasSceneCode;
  private boolean hasStyleId;
  private boolean hasTo;
  /**
   * Byte-string fields start as the shared empty string rather than null, so their getters return
   * a usable value before any setter runs.
   */
  private ByteStringMicro labelName_ = ByteStringMicro.EMPTY;
  private int labelStyleId_ = 0;
  private ByteStringMicro name_ = ByteStringMicro.EMPTY;
  private float rank_ = 0.0F;
  private int sceneCode_ = 0;
  private int styleId_ = 0;
  private int to_ = 0;
  
  /**
   * Parses into a fresh instance, so no earlier state is carried over.
   */
  public static SceneMessage parseFrom(CodedInputStreamMicro input)
    throws IOException
  {
    return new SceneMessage().mergeFrom(input);
  }
  
  public static SceneMessage parseFrom(byte[] data)
    throws InvalidProtocolBufferMicroException
  {
    // The byte-array mergeFrom is inherited from MessageMicro, so its result is cast back to
    // SceneMessage.
    return (SceneMessage)new SceneMessage().mergeFrom(data);
  }
  
  public final SceneMessage clear()
  {
    clearSceneCode();
    clearStyleId();
    clearName();
    clearLabelStyleId();
    clearLabelName();
    clearRank();
    clearFrom();
    clearTo();
    clearDirection();
    // Dropping the cached size makes the next getCachedSize recompute it; the per-field clear
    // methods leave it untouched.
    this.cachedSize = -1;
    return this;
  }
  
  public SceneMessage clearDirection()
  {
    this.hasDirection = false;
    this.direction_ = 0;
    return this;
  }
  
  public SceneMessage clearFrom()
  {
    this.hasFrom = false;
    this.from_ = 0;
    return this;
  }
  
  public SceneMessage clearLabelName()
  {
    this.hasLabelName = false;
    this.labelName_ = ByteStringMicro.EMPTY;
    return this;
  }
  
  public SceneMessage clearLabelStyleId()
  {
    this.hasLabelStyleId = false;
    this.labelStyleId_ = 0;
    return this;
  }
  
  public SceneMessage clearName()
  {
    this.hasName = false;
    this.name_ = ByteStringMicro.EMPTY;
    return this;
  }
  
  public SceneMessage clearRank()
  {
    this.hasRank = false;
    this.rank_ = 0.0F;
    return this;
  }
  
  public SceneMessage clearSceneCode()
  {
    this.hasSceneCode = false;
    this.sceneCode_ = 0;
    return this;
  }
  
  public SceneMessage clearStyleId()
  {
    this.hasStyleId = false;
    this.styleId_ = 0;
    return this;
  }
  
  public SceneMessage clearTo()
  {
    this.hasTo = false;
    this.to_ = 0;
    return this;
  }
  
  /**
   * Recomputes only while cachedSize is negative; otherwise returns the value stored by the last
   * getSerializedSize.
   */
  public int getCachedSize()
  {
    if (this.cachedSize < 0) {
      getSerializedSize();
    }
    return this.cachedSize;
  }
  
  public int getDirection()
  {
    return this.direction_;
  }
  
  public int getFrom()
  {
    return this.from_;
  }
  
  public ByteStringMicro getLabelName()
  {
    return this.labelName_;
  }
  
  public int getLabelStyleId()
  {
    return this.labelStyleId_;
  }
  
  public ByteStringMicro getName()
  {
    return this.name_;
  }
  
  public float getRank()
  {
    return this.rank_;
  }
  
  public int getSceneCode()
  {
    return this.sceneCode_;
  }
  
  /**
   * Sums the tag bytes plus the encoded value of each present field, in writeTo's order. Example:
   * sceneCode 5 and a two-byte name give 1+1 for field 1 and 1+1+2 for field 3, total 6.
   */
  public int getSerializedSize()
  {
    int size = 0;
    if (hasSceneCode()) {
      // Field 1 is signed int32 while the other integers are uint32; protobuf sign-extends a
      // negative int32 to a ten-byte varint.
      size = 0 + CodedOutputStreamMicro.computeInt32Size(1, getSceneCode());
    }
    if (hasStyleId()) {
      size += CodedOutputStreamMicro.computeUInt32Size(2, getStyleId());
    }
    if (hasName()) {
      size += CodedOutputStreamMicro.computeBytesSize(3, getName());
    }
    if (hasLabelStyleId()) {
      size += CodedOutputStreamMicro.computeUInt32Size(4, getLabelStyleId());
    }
    if (hasLabelName()) {
      size += CodedOutputStreamMicro.computeBytesSize(5, getLabelName());
    }
    if (hasRank()) {
      // A float takes four fixed bytes, so field 6 adds 5 bytes with its one-byte tag, whatever
      // the value.
      size += CodedOutputStreamMicro.computeFloatSize(6, getRank());
    }
    if (hasFrom()) {
      size += CodedOutputStreamMicro.computeUInt32Size(7, getFrom());
    }
    if (hasTo()) {
      size += CodedOutputStreamMicro.computeUInt32Size(8, getTo());
    }
    if (hasDirection()) {
      size += CodedOutputStreamMicro.computeUInt32Size(9, getDirection());
    }
    this.cachedSize = size;
    return size;
  }
  
  public int getStyleId()
  {
    return this.styleId_;
  }
  
  public int getTo()
  {
    return this.to_;
  }
  
  public boolean hasDirection()
  {
    return this.hasDirection;
  }
  
  public boolean hasFrom()
  {
    return this.hasFrom;
  }
  
  public boolean hasLabelName()
  {
    return this.hasLabelName;
  }
  
  public boolean hasLabelStyleId()
  {
    return this.hasLabelStyleId;
  }
  
  public boolean hasName()
  {
    return this.hasName;
  }
  
  public boolean hasRank()
  {
    return this.hasRank;
  }
  
  public boolean hasSceneCode()
  {
    return this.hasSceneCode;
  }
  
  public boolean hasStyleId()
  {
    return this.hasStyleId;
  }
  
  public boolean hasTo()
  {
    return this.hasTo;
  }
  
  /**
   * No field is required, so every instance counts as complete, even an empty one.
   */
  public final boolean isInitialized()
  {
    return true;
  }
  
  /**
   * Merges into the current object rather than replacing it: fields absent from the input keep
   * their values, and a field repeated in the input ends with its last value.
   */
  public SceneMessage mergeFrom(CodedInputStreamMicro input)
    throws IOException
  {
    while (true)
    {
      // Tag is (field number << 3) | wire type; 0 marks end of input.
      int tag = input.readTag();
      switch (tag)
      {
      default: 
        // When the base class returns false for an unrecognised tag, parsing stops early and the
        // fields read so far stay set.
        if (!parseUnknownField(input, tag)) {
          return this;
        }
        break;
      case 0: 
        return this;
      case 8: 
        setSceneCode(input.readInt32());
        break;
      case 16: 
        setStyleId(input.readUInt32());
        break;
      case 26: 
        setName(input.readBytes());
        break;
      case 32: 
        setLabelStyleId(input.readUInt32());
        break;
      case 42: 
        setLabelName(input.readBytes());
        break;
      // 53 is field 6 with wire type 5 (6<<3 | 5), the fixed 32-bit type for floats; 26 and 42 are
      // fields 3 and 5 with the length-delimited type 2.
      case 53: 
        setRank(input.readFloat());
        break;
      case 56: 
        setFrom(input.readUInt32());
        break;
      case 64: 
        setTo(input.readUInt32());
        break;
      case 72: 
        setDirection(input.readUInt32());
        break;
      }
    }
  }
  
  /**
   * Each setter raises the presence flag before storing, so the value is serialized even when it
   * equals the default, and returns this so calls can be chained.
   */
  public SceneMessage setDirection(int value)
  {
    this.hasDirection = true;
    this.direction_ = value;
    return this;
  }
  
  public SceneMessage setFrom(int value)
  {
    this.hasFrom = true;
    this.from_ = value;
    return this;
  }
  
  public SceneMessage setLabelName(ByteStringMicro value)
  {
    this.hasLabelName = true;
    this.labelName_ = value;
    return this;
  }
  
  public SceneMessage setLabelStyleId(int value)
  {
    this.hasLabelStyleId = true;
    this.labelStyleId_ = value;
    return this;
  }
  
  public SceneMessage setName(ByteStringMicro value)
  {
    this.hasName = true;
    this.name_ = value;
    return this;
  }
  
  public SceneMessage setRank(float value)
  {
    this.hasRank = true;
    this.rank_ = value;
    return this;
  }
  
  public SceneMessage setSceneCode(int value)
  {
    this.hasSceneCode = true;
    this.sceneCode_ = value;
    return this;
  }
  
  public SceneMessage setStyleId(int value)
  {
    this.hasStyleId = true;
    this.styleId_ = value;
    return this;
  }
  
  public SceneMessage setTo(int value)
  {
    this.hasTo = true;
    this.to_ = value;
    return this;
  }
  
  /**
   * Writes present fields in ascending field number, the same order getSerializedSize counts them
   * in.
   */
  public void writeTo(CodedOutputStreamMicro output)
    throws IOException
  {
    if (hasSceneCode()) {
      output.writeInt32(1, getSceneCode());
    }
    if (hasStyleId()) {
      output.writeUInt32(2, getStyleId());
    }
    if (hasName()) {
      output.writeBytes(3, getName());
    }
    if (hasLabelStyleId()) {
      output.writeUInt32(4, getLabelStyleId());
    }
    if (hasLabelName()) {
      output.writeBytes(5, getLabelName());
    }
    if (hasRank()) {
      output.writeFloat(6, getRank());
    }
    if (hasFrom()) {
      output.writeUInt32(7, getFrom());
    }
    if (hasTo()) {
      output.writeUInt32(8, getTo());
    }
    if (hasDirection()) {
      output.writeUInt32(9, getDirection());
    }
  }
}
