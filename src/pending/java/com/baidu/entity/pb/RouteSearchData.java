/*
 * Holds one route-search result record as a protocol-buffer message built on the micro protobuf
 * runtime: 23 optional fields of text bytes, 32-bit integers, one double and four nested messages.
 * The record is filled either by parseFrom, which runs mergeFrom to read tags until the stream
 * ends, or by chained setters. writeTo later emits each field whose presence flag is set, in
 * ascending field-number order. getSerializedSize walks the same flags to total the encoded length
 * and stores it in cachedSize, and getCachedSize reuses that. Each field pairs a value with a
 * boolean flag, so presence is tracked apart from the value.
 */
package com.baidu.entity.pb;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/**
 * Every field is optional and no field is required, so parsing accepts any subset of them. An
 * absent field reads back as its default (0, 0.0, ByteStringMicro.EMPTY or null) with its has-flag
 * false.
 */
public final class RouteSearchData extends MessageMicro {
	/**
	 * The field numbers below match the literals used in getSerializedSize and writeTo, and the
	 * tag cases in mergeFrom. Changing a number here alone changes nothing on the wire, and
	 * changing it in only one of those methods breaks round-tripping.
	 */
	public static final int ADDRESS_FIELD_NUMBER = 1;
	public static final int AREA_FIELD_NUMBER = 4;
	public static final int BRAND_ID_FIELD_NUMBER = 15;
	public static final int BUSINESS_TIME_FIELD_NUMBER = 19;
	public static final int CHARGE_INFO_FIELD_NUMBER = 22;
	public static final int COSTDIST_FIELD_NUMBER = 5;
	public static final int COSTTIME_FIELD_NUMBER = 6;
	public static final int DIST2CUR_FIELD_NUMBER = 7;
	public static final int DIST2ROUTE_FIELD_NUMBER = 8;
	public static final int DISTANCE_FIELD_NUMBER = 2;
	public static final int HAS_DISCOUNT_FIELD_NUMBER = 20;
	public static final int HISTORY_ACTION_FIELD_NUMBER = 18;
	public static final int LOCATION_FIELD_NUMBER = 12;
	public static final int NAME_FIELD_NUMBER = 3;
	public static final int NE_COST_FIELD_NUMBER = 23;
	public static final int POI_STATUS_FIELD_NUMBER = 11;
	public static final int PRICE_DISCOUNT_FIELD_NUMBER = 21;
	public static final int STD_TAG_FIELD_NUMBER = 16;
	public static final int STD_TAG_ID_FIELD_NUMBER = 17;
	public static final int STREET_ID_FIELD_NUMBER = 13;
	public static final int TAG_FIELD_NUMBER = 9;
	public static final int TEL_FIELD_NUMBER = 14;
	public static final int UID_FIELD_NUMBER = 10;
	/**
	 * Presence flags: a field is written only when its flag is true, so a field set to 0 or EMPTY
	 * is still encoded, while a never-set field is skipped even if its value matches.
	 */
	private boolean hasAddress;
	private boolean hasArea;
	private boolean hasBrandId;
	private boolean hasBusinessTime;
	private boolean hasChargeInfo;
	private boolean hasCostdist;
	private boolean hasCosttime;
	private boolean hasDist2Cur;
	private boolean hasDist2Route;
	private boolean hasDistance;
	private boolean hasHasDiscount;
	private boolean hasHistoryAction;
	private boolean hasLocation;
	private boolean hasName;
	private boolean hasNeCost;
	private boolean hasPoiStatus;
	private boolean hasPriceDiscount;
	private boolean hasStdTag;
	private boolean hasStdTagId;
	private boolean hasStreetId;
	private boolean hasTag;
	private boolean hasTel;
	private boolean hasUid;
	/**
	 * Byte-string fields start as the shared EMPTY instance rather than null, so their getters
	 * return a usable value before any set.
	 */
	private ByteStringMicro address_ = ByteStringMicro.EMPTY;

	private int distance_ = 0;

	private ByteStringMicro name_ = ByteStringMicro.EMPTY;

	private int area_ = 0;

	private int costdist_ = 0;

	private int costtime_ = 0;

	private int dist2Cur_ = 0;

	private int dist2Route_ = 0;

	private ByteStringMicro tag_ = ByteStringMicro.EMPTY;

	private ByteStringMicro uid_ = ByteStringMicro.EMPTY;

	/**
	 * The four nested-message fields (poiStatus_, location_, brandId_, chargeInfo_) default to
	 * null, so their getters return null unless the matching has-method is true.
	 */
	private PoiStatus poiStatus_ = null;

	private Location location_ = null;

	private ByteStringMicro streetId_ = ByteStringMicro.EMPTY;

	private ByteStringMicro tel_ = ByteStringMicro.EMPTY;

	private Brand brandId_ = null;

	private ByteStringMicro stdTag_ = ByteStringMicro.EMPTY;

	private ByteStringMicro stdTagId_ = ByteStringMicro.EMPTY;

	private ByteStringMicro historyAction_ = ByteStringMicro.EMPTY;

	private ByteStringMicro businessTime_ = ByteStringMicro.EMPTY;

	private int hasDiscount_ = 0;

	/**
	 * priceDiscount_ is the only floating-point field; it is encoded as a fixed 64-bit double, not
	 * a varint.
	 */
	private double priceDiscount_ = 0.0D;

	private ChargeInfo chargeInfo_ = null;

	private int neCost_ = 0;
	/**
	 * -1 marks "not computed"; getSerializedSize overwrites it with the real byte count, and
	 * clear() puts -1 back.
	 */
	private int cachedSize = -1;

	/**
	 * Parses into a fresh instance, so fields missing from the input keep their defaults. An
	 * IOException from the stream propagates.
	 */
	public static RouteSearchData parseFrom(CodedInputStreamMicro input)
			throws IOException {
		return new RouteSearchData().mergeFrom(input);
	}

	/**
	 * The byte-array mergeFrom is inherited from MessageMicro and returns the base type, hence the
	 * cast back to RouteSearchData.
	 */
	public static RouteSearchData parseFrom(byte[] data)
			throws InvalidProtocolBufferMicroException {
		return (RouteSearchData) new RouteSearchData().mergeFrom(data);
	}

	/**
	 * Resets every field to its default and drops its presence flag, letting one instance be
	 * reused for another parse or build.
	 */
	public final RouteSearchData clear() {
		clearAddress();
		clearDistance();
		clearName();
		clearArea();
		clearCostdist();
		clearCosttime();
		clearDist2Cur();
		clearDist2Route();
		clearTag();
		clearUid();
		clearPoiStatus();
		clearLocation();
		clearStreetId();
		clearTel();
		clearBrandId();
		clearStdTag();
		clearStdTagId();
		clearHistoryAction();
		clearBusinessTime();
		clearHasDiscount();
		clearPriceDiscount();
		clearChargeInfo();
		clearNeCost();
		// The cached size is reset here because it would otherwise still describe the contents
		// before the clear.
		this.cachedSize = -1;
		return this;
	}

	public RouteSearchData clearAddress() {
		this.hasAddress = false;
		this.address_ = ByteStringMicro.EMPTY;
		return this;
	}

	public RouteSearchData clearArea() {
		this.hasArea = false;
		this.area_ = 0;
		return this;
	}

	/**
	 * Message-typed clears set the value back to null, unlike byte-string clears, which restore
	 * EMPTY.
	 */
	public RouteSearchData clearBrandId() {
		this.hasBrandId = false;
		this.brandId_ = null;
		return this;
	}

	public RouteSearchData clearBusinessTime() {
		this.hasBusinessTime = false;
		this.businessTime_ = ByteStringMicro.EMPTY;
		return this;
	}

	public RouteSearchData clearChargeInfo() {
		this.hasChargeInfo = false;
		this.chargeInfo_ = null;
		return this;
	}

	public RouteSearchData clearCostdist() {
		this.hasCostdist = false;
		this.costdist_ = 0;
		return this;
	}

	public RouteSearchData clearCosttime() {
		this.hasCosttime = false;
		this.costtime_ = 0;
		return this;
	}

	public RouteSearchData clearDist2Cur() {
		this.hasDist2Cur = false;
		this.dist2Cur_ = 0;
		return this;
	}

	public RouteSearchData clearDist2Route() {
		this.hasDist2Route = false;
		this.dist2Route_ = 0;
		return this;
	}

	public RouteSearchData clearDistance() {
		this.hasDistance = false;
		this.distance_ = 0;
		return this;
	}

	public RouteSearchData clearHasDiscount() {
		this.hasHasDiscount = false;
		this.hasDiscount_ = 0;
		return this;
	}

	public RouteSearchData clearHistoryAction() {
		this.hasHistoryAction = false;
		this.historyAction_ = ByteStringMicro.EMPTY;
		return this;
	}

	public RouteSearchData clearLocation() {
		this.hasLocation = false;
		this.location_ = null;
		return this;
	}

	public RouteSearchData clearName() {
		this.hasName = false;
		this.name_ = ByteStringMicro.EMPTY;
		return this;
	}

	public RouteSearchData clearNeCost() {
		this.hasNeCost = false;
		this.neCost_ = 0;
		return this;
	}

	public RouteSearchData clearPoiStatus() {
		this.hasPoiStatus = false;
		this.poiStatus_ = null;
		return this;
	}

	public RouteSearchData clearPriceDiscount() {
		this.hasPriceDiscount = false;
		this.priceDiscount_ = 0.0D;
		return this;
	}

	public RouteSearchData clearStdTag() {
		this.hasStdTag = false;
		this.stdTag_ = ByteStringMicro.EMPTY;
		return this;
	}

	public RouteSearchData clearStdTagId() {
		this.hasStdTagId = false;
		this.stdTagId_ = ByteStringMicro.EMPTY;
		return this;
	}

	public RouteSearchData clearStreetId() {
		this.hasStreetId = false;
		this.streetId_ = ByteStringMicro.EMPTY;
		return this;
	}

	public RouteSearchData clearTag() {
		this.hasTag = false;
		this.tag_ = ByteStringMicro.EMPTY;
		return this;
	}

	public RouteSearchData clearTel() {
		this.hasTel = false;
		this.tel_ = ByteStringMicro.EMPTY;
		return this;
	}

	public RouteSearchData clearUid() {
		this.hasUid = false;
		this.uid_ = ByteStringMicro.EMPTY;
		return this;
	}

	public ByteStringMicro getAddress() {
		return this.address_;
	}

	public int getArea() {
		return this.area_;
	}

	public Brand getBrandId() {
		return this.brandId_;
	}

	public ByteStringMicro getBusinessTime() {
		return this.businessTime_;
	}

	/**
	 * Returns the size from the last getSerializedSize call, or computes it when none has run
	 * since construction or clear(). Setters do not touch cachedSize, so a value read after later
	 * setter calls reflects the earlier contents.
	 */
	public int getCachedSize() {
		if (this.cachedSize < 0)
			getSerializedSize();
		return this.cachedSize;
	}

	public ChargeInfo getChargeInfo() {
		return this.chargeInfo_;
	}

	public int getCostdist() {
		return this.costdist_;
	}

	public int getCosttime() {
		return this.costtime_;
	}

	public int getDist2Cur() {
		return this.dist2Cur_;
	}

	public int getDist2Route() {
		return this.dist2Route_;
	}

	public int getDistance() {
		return this.distance_;
	}

	public int getHasDiscount() {
		return this.hasDiscount_;
	}

	public ByteStringMicro getHistoryAction() {
		return this.historyAction_;
	}

	public Location getLocation() {
		return this.location_;
	}

	public ByteStringMicro getName() {
		return this.name_;
	}

	public int getNeCost() {
		return this.neCost_;
	}

	public PoiStatus getPoiStatus() {
		return this.poiStatus_;
	}

	public double getPriceDiscount() {
		return this.priceDiscount_;
	}

	/**
	 * Sums the encoded size of each present field: tag bytes plus payload. For example, distance
	 * 300 costs 1 tag byte plus a 2-byte varint, 3 bytes. A negative int32 such as -1 costs 1 +
	 * 10, since int32 varints are sign-extended to 64 bits. Field numbers 16 and above need a
	 * 2-byte tag.
	 */
	public int getSerializedSize() {
		int i = 0;
		// The first term assigns instead of adding; with i starting at 0, the result is the same
		// either way.
		if (hasAddress())
			i = 0 + CodedOutputStreamMicro.computeBytesSize(1, getAddress());
		if (hasDistance())
			i += CodedOutputStreamMicro.computeInt32Size(2, getDistance());
		if (hasName())
			i += CodedOutputStreamMicro.computeBytesSize(3, getName());
		if (hasArea())
			i += CodedOutputStreamMicro.computeInt32Size(4, getArea());
		if (hasCostdist())
			i += CodedOutputStreamMicro.computeInt32Size(5, getCostdist());
		if (hasCosttime())
			i += CodedOutputStreamMicro.computeInt32Size(6, getCosttime());
		if (hasDist2Cur())
			i += CodedOutputStreamMicro.computeInt32Size(7, getDist2Cur());
		if (hasDist2Route())
			i += CodedOutputStreamMicro.computeInt32Size(8, getDist2Route());
		if (hasTag())
			i += CodedOutputStreamMicro.computeBytesSize(9, getTag());
		if (hasUid())
			i += CodedOutputStreamMicro.computeBytesSize(10, getUid());
		// computeMessageSize asks the nested message for its own size and adds a length prefix, so
		// a large nested PoiStatus grows this total by its size plus the prefix bytes.
		if (hasPoiStatus())
			i += CodedOutputStreamMicro.computeMessageSize(11, getPoiStatus());
		if (hasLocation())
			i += CodedOutputStreamMicro.computeMessageSize(12, getLocation());
		if (hasStreetId())
			i += CodedOutputStreamMicro.computeBytesSize(13, getStreetId());
		if (hasTel())
			i += CodedOutputStreamMicro.computeBytesSize(14, getTel());
		if (hasBrandId())
			i += CodedOutputStreamMicro.computeMessageSize(15, getBrandId());
		if (hasStdTag())
			i += CodedOutputStreamMicro.computeBytesSize(16, getStdTag());
		if (hasStdTagId())
			i += CodedOutputStreamMicro.computeBytesSize(17, getStdTagId());
		if (hasHistoryAction())
			i += CodedOutputStreamMicro.computeBytesSize(18, getHistoryAction());
		if (hasBusinessTime())
			i += CodedOutputStreamMicro.computeBytesSize(19, getBusinessTime());
		if (hasHasDiscount())
			i += CodedOutputStreamMicro.computeInt32Size(20, getHasDiscount());
		// Field 21 always costs 10 bytes: a 2-byte tag (21 shifted left by 3 is 168, above the 127
		// one-byte limit) plus 8 bytes of double.
		if (hasPriceDiscount())
			i += CodedOutputStreamMicro.computeDoubleSize(21, getPriceDiscount());
		if (hasChargeInfo())
			i += CodedOutputStreamMicro.computeMessageSize(22, getChargeInfo());
		if (hasNeCost())
			i += CodedOutputStreamMicro.computeInt32Size(23, getNeCost());
		// Storing the total lets getCachedSize and the runtime's length-prefix writing avoid
		// recomputing it.
		this.cachedSize = i;
		return i;
	}

	public ByteStringMicro getStdTag() {
		return this.stdTag_;
	}

	public ByteStringMicro getStdTagId() {
		return this.stdTagId_;
	}

	public ByteStringMicro getStreetId() {
		return this.streetId_;
	}

	public ByteStringMicro getTag() {
		return this.tag_;
	}

	public ByteStringMicro getTel() {
		return this.tel_;
	}

	public ByteStringMicro getUid() {
		return this.uid_;
	}

	public boolean hasAddress() {
		return this.hasAddress;
	}

	public boolean hasArea() {
		return this.hasArea;
	}

	public boolean hasBrandId() {
		return this.hasBrandId;
	}

	public boolean hasBusinessTime() {
		return this.hasBusinessTime;
	}

	public boolean hasChargeInfo() {
		return this.hasChargeInfo;
	}

	public boolean hasCostdist() {
		return this.hasCostdist;
	}

	public boolean hasCosttime() {
		return this.hasCosttime;
	}

	public boolean hasDist2Cur() {
		return this.hasDist2Cur;
	}

	public boolean hasDist2Route() {
		return this.hasDist2Route;
	}

	public boolean hasDistance() {
		return this.hasDistance;
	}

	public boolean hasHasDiscount() {
		return this.hasHasDiscount;
	}

	public boolean hasHistoryAction() {
		return this.hasHistoryAction;
	}

	public boolean hasLocation() {
		return this.hasLocation;
	}

	public boolean hasName() {
		return this.hasName;
	}

	public boolean hasNeCost() {
		return this.hasNeCost;
	}

	public boolean hasPoiStatus() {
		return this.hasPoiStatus;
	}

	public boolean hasPriceDiscount() {
		return this.hasPriceDiscount;
	}

	public boolean hasStdTag() {
		return this.hasStdTag;
	}

	public boolean hasStdTagId() {
		return this.hasStdTagId;
	}

	public boolean hasStreetId() {
		return this.hasStreetId;
	}

	public boolean hasTag() {
		return this.hasTag;
	}

	public boolean hasTel() {
		return this.hasTel;
	}

	public boolean hasUid() {
		return this.hasUid;
	}

	/**
	 * Always true, because the message declares no required fields to check.
	 */
	public final boolean isInitialized() {
		return true;
	}

	/**
	 * Reads tag/value pairs until the stream ends, calling the setter for each known tag. A field
	 * repeated in the input overwrites the earlier value. Nested messages are replaced by a
	 * freshly parsed instance, not merged into an existing one.
	 */
	public RouteSearchData mergeFrom(CodedInputStreamMicro input)
			throws IOException {
		while (true) {
			// Each tag is the field number shifted left 3 bits, OR'd with the wire type: 0 for
			// varint, 1 for 64-bit, 2 for length-delimited.
			int tag = input.readTag();
			switch (tag) {
			// readTag returns 0 at end of input, which ends the merge normally.
			case 0:
				return this;
			// 10 = (1 << 3) | 2: field 1 (address) as length-delimited bytes.
			case 10:
				setAddress(input.readBytes());
				break;
			// 16 = (2 << 3) | 0: field 2 (distance) as a varint int32.
			case 16:
				setDistance(input.readInt32());
				break;
			case 26:
				setName(input.readBytes());
				break;
			case 32:
				setArea(input.readInt32());
				break;
			case 40:
				setCostdist(input.readInt32());
				break;
			case 48:
				setCosttime(input.readInt32());
				break;
			case 56:
				setDist2Cur(input.readInt32());
				break;
			case 64:
				setDist2Route(input.readInt32());
				break;
			case 74:
				setTag(input.readBytes());
				break;
			case 82:
				setUid(input.readBytes());
				break;
			// 90 = (11 << 3) | 2. readMessage reads the length prefix and fills the new PoiStatus
			// from exactly that many bytes.
			case 90:
				PoiStatus poiStatus = new PoiStatus();
				input.readMessage(poiStatus);
				setPoiStatus(poiStatus);
				break;
			case 98:
				Location location = new Location();
				input.readMessage(location);
				setLocation(location);
				break;
			case 106:
				setStreetId(input.readBytes());
				break;
			case 114:
				setTel(input.readBytes());
				break;
			case 122:
				Brand brand = new Brand();
				input.readMessage(brand);
				setBrandId(brand);
				break;
			// From field 16 on, tags exceed 127, e.g. 130 = (16 << 3) | 2, so they take two bytes
			// on the wire.
			case 130:
				setStdTag(input.readBytes());
				break;
			case 138:
				setStdTagId(input.readBytes());
				break;
			case 146:
				setHistoryAction(input.readBytes());
				break;
			case 154:
				setBusinessTime(input.readBytes());
				break;
			case 160:
				setHasDiscount(input.readInt32());
				break;
			// 169 = (21 << 3) | 1: wire type 1, because the double is read as a fixed 8-byte
			// value.
			case 169:
				setPriceDiscount(input.readDouble());
				break;
			case 178:
				ChargeInfo chargeInfo = new ChargeInfo();
				input.readMessage(chargeInfo);
				setChargeInfo(chargeInfo);
				break;
			case 184:
				setNeCost(input.readInt32());
				break;
			// Unknown tags, including known field numbers with an unexpected wire type, are handed
			// to the runtime to skip. That lets data from a newer schema still parse.
			default:
				// A false return (for example an end-group marker) stops parsing early and returns
				// the fields read so far.
				if (!parseUnknownField(input, tag))
					return this;
				break;
			}
		}
	}

	/**
	 * Byte-string setters store the given reference as-is with no null check. A null set this way
	 * marks the field present while holding null.
	 */
	public RouteSearchData setAddress(ByteStringMicro value) {
		this.hasAddress = true;
		this.address_ = value;
		return this;
	}

	public RouteSearchData setArea(int value) {
		this.hasArea = true;
		this.area_ = value;
		return this;
	}

	/**
	 * Message setters treat null as clear, so passing null removes the field rather than marking
	 * it present with a null value.
	 */
	public RouteSearchData setBrandId(Brand value) {
		if (value == null)
			return clearBrandId();
		this.hasBrandId = true;
		this.brandId_ = value;
		return this;
	}

	public RouteSearchData setBusinessTime(ByteStringMicro value) {
		this.hasBusinessTime = true;
		this.businessTime_ = value;
		return this;
	}

	public RouteSearchData setChargeInfo(ChargeInfo value) {
		if (value == null)
			return clearChargeInfo();
		this.hasChargeInfo = true;
		this.chargeInfo_ = value;
		return this;
	}

	public RouteSearchData setCostdist(int value) {
		this.hasCostdist = true;
		this.costdist_ = value;
		return this;
	}

	public RouteSearchData setCosttime(int value) {
		this.hasCosttime = true;
		this.costtime_ = value;
		return this;
	}

	public RouteSearchData setDist2Cur(int value) {
		this.hasDist2Cur = true;
		this.dist2Cur_ = value;
		return this;
	}

	public RouteSearchData setDist2Route(int value) {
		this.hasDist2Route = true;
		this.dist2Route_ = value;
		return this;
	}

	public RouteSearchData setDistance(int value) {
		this.hasDistance = true;
		this.distance_ = value;
		return this;
	}

	public RouteSearchData setHasDiscount(int value) {
		this.hasHasDiscount = true;
		this.hasDiscount_ = value;
		return this;
	}

	public RouteSearchData setHistoryAction(ByteStringMicro value) {
		this.hasHistoryAction = true;
		this.historyAction_ = value;
		return this;
	}

	public RouteSearchData setLocation(Location value) {
		if (value == null)
			return clearLocation();
		this.hasLocation = true;
		this.location_ = value;
		return this;
	}

	public RouteSearchData setName(ByteStringMicro value) {
		this.hasName = true;
		this.name_ = value;
		return this;
	}

	public RouteSearchData setNeCost(int value) {
		this.hasNeCost = true;
		this.neCost_ = value;
		return this;
	}

	public RouteSearchData setPoiStatus(PoiStatus value) {
		if (value == null)
			return clearPoiStatus();
		this.hasPoiStatus = true;
		this.poiStatus_ = value;
		return this;
	}

	public RouteSearchData setPriceDiscount(double value) {
		this.hasPriceDiscount = true;
		this.priceDiscount_ = value;
		return this;
	}

	public RouteSearchData setStdTag(ByteStringMicro value) {
		this.hasStdTag = true;
		this.stdTag_ = value;
		return this;
	}

	public RouteSearchData setStdTagId(ByteStringMicro value) {
		this.hasStdTagId = true;
		this.stdTagId_ = value;
		return this;
	}

	public RouteSearchData setStreetId(ByteStringMicro value) {
		this.hasStreetId = true;
		this.streetId_ = value;
		return this;
	}

	public RouteSearchData setTag(ByteStringMicro value) {
		this.hasTag = true;
		this.tag_ = value;
		return this;
	}

	public RouteSearchData setTel(ByteStringMicro value) {
		this.hasTel = true;
		this.tel_ = value;
		return this;
	}

	public RouteSearchData setUid(ByteStringMicro value) {
		this.hasUid = true;
		this.uid_ = value;
		return this;
	}

	/**
	 * Emits present fields in ascending field-number order, testing the same flags as
	 * getSerializedSize. Both methods must stay in step, or the size used for length prefixes
	 * disagrees with the bytes actually written.
	 */
	public void writeTo(CodedOutputStreamMicro output) throws IOException {
		// Fields are written through their getters, so the bytes reflect the current values even
		// if they changed after a size was cached.
		if (hasAddress())
			output.writeBytes(1, getAddress());
		if (hasDistance())
			output.writeInt32(2, getDistance());
		if (hasName())
			output.writeBytes(3, getName());
		if (hasArea())
			output.writeInt32(4, getArea());
		if (hasCostdist())
			output.writeInt32(5, getCostdist());
		if (hasCosttime())
			output.writeInt32(6, getCosttime());
		if (hasDist2Cur())
			output.writeInt32(7, getDist2Cur());
		if (hasDist2Route())
			output.writeInt32(8, getDist2Route());
		if (hasTag())
			output.writeBytes(9, getTag());
		if (hasUid())
			output.writeBytes(10, getUid());
		// writeMessage writes a length prefix before the nested bytes; mergeFrom relies on that
		// prefix when readMessage reads the field back.
		if (hasPoiStatus())
			output.writeMessage(11, getPoiStatus());
		if (hasLocation())
			output.writeMessage(12, getLocation());
		if (hasStreetId())
			output.writeBytes(13, getStreetId());
		if (hasTel())
			output.writeBytes(14, getTel());
		if (hasBrandId())
			output.writeMessage(15, getBrandId());
		if (hasStdTag())
			output.writeBytes(16, getStdTag());
		if (hasStdTagId())
			output.writeBytes(17, getStdTagId());
		if (hasHistoryAction())
			output.writeBytes(18, getHistoryAction());
		if (hasBusinessTime())
			output.writeBytes(19, getBusinessTime());
		if (hasHasDiscount())
			output.writeInt32(20, getHasDiscount());
		if (hasPriceDiscount())
			output.writeDouble(21, getPriceDiscount());
		if (hasChargeInfo())
			output.writeMessage(22, getChargeInfo());
		// neCost (field 23) is written last, matching its position as the final term in
		// getSerializedSize.
		if (hasNeCost())
			output.writeInt32(23, getNeCost());
	}
}
