/*
 * Holds a protobuf-micro message with one repeated string field (field 1). Its list starts as the
 * shared immutable empty list and becomes an ArrayList on the first add. Parsing appends each
 * field-1 string in wire order, and getSerializedSize and writeTo walk the same list. Clear swaps
 * the immutable empty list back in.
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

public final class PoiTags extends MessageMicro
{
  public static final int CONTENT_TAG_FIELD_NUMBER = 1;
  private int cachedSize = -1;
  private List<String> contentTag_ = Collections.emptyList();

  public static PoiTags parseFrom(CodedInputStreamMicro input)
    throws IOException
  {
    return new PoiTags().mergeFrom(input);
  }

  public static PoiTags parseFrom(byte[] data)
    throws InvalidProtocolBufferMicroException
  {
    return (PoiTags)new PoiTags().mergeFrom(data);
  }

  /**
   * Rejects null. Allocating a new list when the current one is empty is needed because the
   * initial Collections.emptyList() cannot be added to.
   */
  public PoiTags addContentTag(String value)
  {
    if (value == null)
      throw new NullPointerException();
    if (this.contentTag_.isEmpty())
      this.contentTag_ = new ArrayList<>();
    this.contentTag_.add(value);
    return this;
  }

  public final PoiTags clear()
  {
    clearContentTag();
    this.cachedSize = -1;
    return this;
  }

  public PoiTags clearContentTag()
  {
    this.contentTag_ = Collections.emptyList();
    return this;
  }

  public int getCachedSize()
  {
    if (this.cachedSize < 0)
      getSerializedSize();
    return this.cachedSize;
  }

  public String getContentTag(int index)
  {
    return (String)this.contentTag_.get(index);
  }

  public int getContentTagCount()
  {
    return this.contentTag_.size();
  }

  /**
   * Returns the backing list itself, so changes made through it show up in later size and write
   * calls.
   */
  public List<String> getContentTagList()
  {
    return this.contentTag_;
  }

  public int getSerializedSize()
  {
    // Example: tags "ab" and "c" give string sizes 3 and 2 (one length byte each), so 5, plus two
    // tag bytes makes 7.
    int i = 0;
    for (String tag : getContentTagList())
    {
      i += CodedOutputStreamMicro.computeStringSizeNoTag(tag);
    }
    // one tag byte per entry
    int j = i + 1 * getContentTagList().size();
    this.cachedSize = j;
    return j;
  }

  public final boolean isInitialized()
  {
    return true;
  }

  public PoiTags mergeFrom(CodedInputStreamMicro input)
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
      case 10:
        addContentTag(input.readString());
      }
    }
  }

  /**
   * Only replaces an existing entry, so index must already be below getContentTagCount().
   */
  public PoiTags setContentTag(int index, String value)
  {
    if (value == null)
      throw new NullPointerException();
    this.contentTag_.set(index, value);
    return this;
  }

  public void writeTo(CodedOutputStreamMicro output)
    throws IOException
  {
    for (String tag : getContentTagList())
    {
      output.writeString(1, tag);
    }
  }
}
