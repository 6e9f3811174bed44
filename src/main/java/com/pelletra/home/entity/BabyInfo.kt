/*
 * Holds one baby's profile fields. Its getters pass each raw string through unchanged, except for
 * reserved values, which they turn into empty strings.
 */
package com.pelletra.home.entity

// 获取宝贝信息
data class BabyInfo(
	val waAcctId: String,
	val ifAdmin: Int,
	val infoSid: String,
	val username: String,
	val avatar: String,
	val imei: String,
	val sex: Int,
	val age: String,
	val watchTel: String,
	val _familyShortTel: String,
	val _height: String,
	val _weight: String,
	val _step: String
) {
	/**
	 * Returns "" for a raw value of "-1" or "0". For example, "0" gives "" and "612" gives "612".
	 */
	val familyShortTel: String
		get() = if (_familyShortTel != "-1" && _familyShortTel != "0") _familyShortTel else ""

	/**
	 * Only "-1" is blanked here and in weight and step, so "0" passes through, unlike
	 * familyShortTel.
	 */
	val height: String
		get() = if (_height != "-1") _height else ""

	val weight: String
		get() = if (_weight != "-1") _weight else ""

	val step: String
		get() = if (_step != "-1") _step else ""
}
