/*
 * Holds a protobuf-micro style message with four optional scalar fields (display type, density,
 * icon name, icon type) and an optional nested NineGG message in field 6, each guarded by a
 * presence flag. Setters raise a flag and store the value, and clear methods drop it and restore
 * the default. getSerializedSize and writeTo both walk the flagged fields in ascending field
 * order, so the two must stay in step when a field is added. mergeFrom builds a fresh NineGG for
 * each field-6 entry and reads into it before storing it.
 */
package com.baidu.entity.pb;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class PointStyle extends MessageMicro
{
  /**
   * BOTH, ICON and TEXT hold the values 3, 1 and 2; displayType_ starts at 1, the same value as
   * ICON.
   */
  public static final int BOTH = 3;
  public static final int DENSITY_FIELD_NUMBER = 2;
  public static final int DISPLAY_TYPE_FIELD_NUMBER = 1;
  public static final int ICON = 1;
  public static final int ICON_NAME_FIELD_NUMBER = 3;
  public static final int ICON_TYPE_FIELD_NUMBER = 4;
  public static final int NINE_GG_FIELD_NUMBER = 6;
  public static final int TEXT = 2;
  private int cachedSize = -1;
  private int density_ = 0;
  private int displayType_ = 1;
  private String iconName_ = "";
  private String iconType_ = "";
  private boolean hasDensity;
  private boolean hasDisplayType;
  private boolean hasIconName;
  private boolean hasIconType;
  private boolean hasNineGg;
  /**
   * Null whenever hasNineGg is false; setNineGg(null) routes through clearNineGg to keep the two
   * in step.
   */
  private NineGG nineGg_ = null;

  public static PointStyle parseFrom(CodedInputStreamMicro input)
    throws IOException
  {
    return new PointStyle().mergeFrom(input);
  }

  public static PointStyle parseFrom(byte[] data)
    throws InvalidProtocolBufferMicroException
  {
    return (PointStyle)new PointStyle().mergeFrom(data);
  }

  public final PointStyle clear()
  {
    clearDisplayType();
    clearDensity();
    clearIconName();
    clearIconType();
    clearNineGg();
    this.cachedSize = -1;
    return this;
  }

  public PointStyle clearDensity()
  {
    this.hasDensity = false;
    this.density_ = 0;
    return this;
  }

  /**
   * After this call getDisplayType returns 1, not 0, while hasDisplayType is false.
   */
  public PointStyle clearDisplayType()
  {
    this.hasDisplayType = false;
    this.displayType_ = 1;
    return this;
  }

  public PointStyle clearIconName()
  {
    this.hasIconName = false;
    this.iconName_ = "";
    return this;
  }

  public PointStyle clearIconType()
  {
    this.hasIconType = false;
    this.iconType_ = "";
    return this;
  }

  public PointStyle clearNineGg()
  {
    this.hasNineGg = false;
    this.nineGg_ = null;
    return this;
  }

  /**
   * Computes the size only when cachedSize is still -1, as after construction or clear.
   */
  public int getCachedSize()
  {
    if (this.cachedSize < 0)
      getSerializedSize();
    return this.cachedSize;
  }

  public int getDensity()
  {
    return this.density_;
  }

  public int getDisplayType()
  {
    return this.displayType_;
  }

  public String getIconName()
  {
    return this.iconName_;
  }

  public String getIconType()
  {
    return this.iconType_;
  }

  public NineGG getNineGg()
  {
    return this.nineGg_;
  }

  public int getSerializedSize()
  {
    int i = 0;
    if (hasDisplayType())
      i = 0 + CodedOutputStreamMicro.computeInt32Size(1, getDisplayType());
    if (hasDensity())
      i += CodedOutputStreamMicro.computeInt32Size(2, getDensity());
    // Each string field costs a tag byte, a length varint and its UTF-8 bytes; for example, icon
    // name "pin" adds 1 + 1 + 3 = 5.
    if (hasIconName())
      i += CodedOutputStreamMicro.computeStringSize(3, getIconName());
    if (hasIconType())
      i += CodedOutputStreamMicro.computeStringSize(4, getIconType());
    // computeMessageSize counts the tag, the length prefix and the NineGG's own serialized size.
    if (hasNineGg())
      i += CodedOutputStreamMicro.computeMessageSize(6, getNineGg());
    this.cachedSize = i;
    return i;
  }

  public boolean hasDensity()
  {
    return this.hasDensity;
  }

  public boolean hasDisplayType()
  {
    return this.hasDisplayType;
  }

  public boolean hasIconName()
  {
    return this.hasIconName;
  }

  public boolean hasIconType()
  {
    return this.hasIconType;
  }

  public boolean hasNineGg()
  {
    return this.hasNineGg;
  }

  public final boolean isInitialized()
  {
    return true;
  }

  public PointStyle mergeFrom(CodedInputStreamMicro input)
    throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      switch (tag)
      {
      default:
        if (parseUnknownField(input, tag))
          continue;
        // an unknown field that can't be skipped ends the message
      case 0:
        return this;
      case 8:
        setDisplayType(input.readInt32());
        break;
      case 16:
        setDensity(input.readInt32());
        break;
      // Tags 26 and 34 are fields 3 and 4, read as length-delimited strings.
      case 26:
        setIconName(input.readString());
        break;
      case 34:
        setIconType(input.readString());
        break;
      // Tag 50 is field 6, length-delimited; a second field-6 entry replaces the first NineGG
      // rather than merging into it.
      case 50:
        NineGG nineGg = new NineGG();
        input.readMessage(nineGg);
        setNineGg(nineGg);
        break;
      }
    }
  }

  public PointStyle setDensity(int value)
  {
    this.hasDensity = true;
    this.density_ = value;
    return this;
  }

  public PointStyle setDisplayType(int value)
  {
    this.hasDisplayType = true;
    this.displayType_ = value;
    return this;
  }

  public PointStyle setIconName(String value)
  {
    this.hasIconName = true;
    this.iconName_ = value;
    return this;
  }

  public PointStyle setIconType(String value)
  {
    this.hasIconType = true;
    this.iconType_ = value;
    return this;
  }

  /**
   * Passing null clears the field instead of storing null with the flag set.
   */
  public PointStyle setNineGg(NineGG value)
  {
    if (value == null)
      return clearNineGg();
    this.hasNineGg = true;
    this.nineGg_ = value;
    return this;
  }

  public void writeTo(CodedOutputStreamMicro output)
    throws IOException
  {
    if (hasDisplayType())
      output.writeInt32(1, getDisplayType());
    if (hasDensity())
      output.writeInt32(2, getDensity());
    if (hasIconName())
      output.writeString(3, getIconName());
    if (hasIconType())
      output.writeString(4, getIconType());
    if (hasNineGg())
      output.writeMessage(6, getNineGg());
  }
}
