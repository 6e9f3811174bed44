#!/usr/bin/env python3
"""Swaps two resource types of the app package (0x7f) in a built resources apk and its R.txt.

aapt 1 refuses a table whose first type is not attr ("First type is not attr!"), while the first commit's R.java
files give anim type 0x01 and attr type 0x04. So build/pin-ids.py pins attr and anim with their type ids swapped,
and this script swaps them back after aapt: in resources.arsc (type and type-spec chunks, the type-name pool, and
every reference: values, style parents and keys) and in every compiled XML file (resource maps and typed values),
and in R.txt. Usage: swap-types.py <resources.ap_> <R.txt> [typeA typeB] (default 1 4)
"""
import struct, sys, zipfile, os, re

apk, rtxt = sys.argv[1], sys.argv[2]
A, B = (int(sys.argv[3]), int(sys.argv[4])) if len(sys.argv) > 4 else (1, 4)


def swap_id(v):
    if v >> 24 == 0x7f and (v >> 16) & 0xff in (A, B):
        t = B if (v >> 16) & 0xff == A else A
        return (v & 0xff00ffff) | (t << 16)
    return v


def patch_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def patch_value(buf, off):
    # Res_value: size u16, res0 u8, dataType u8, data u32; references and attribute refs hold resource ids
    if buf[off + 3] in (0x01, 0x02, 0x07, 0x08):
        patch_u32(buf, off + 4)


def patch_table_type(buf, start):
    header_size, size = struct.unpack_from('<HI', buf, start + 2)
    count, entries_start = struct.unpack_from('<II', buf, start + 12)
    for i in range(count):
        off = struct.unpack_from('<I', buf, start + header_size + 4 * i)[0]
        if off == 0xFFFFFFFF:
            continue
        e = start + entries_start + off
        esize, flags = struct.unpack_from('<HH', buf, e)
        if flags & 0x0001:  # complex: parent ref, count, then (name ref, Res_value) pairs
            patch_u32(buf, e + 8)
            n = struct.unpack_from('<I', buf, e + 12)[0]
            m = e + esize
            for _ in range(n):
                patch_u32(buf, m)
                patch_value(buf, m + 4)
                m += 12
        else:
            patch_value(buf, e + esize)


def patch_arsc(data):
    buf = bytearray(data)
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, size = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0200:  # package
            pkg_id = struct.unpack_from('<I', buf, pos + 8)[0]
            if pkg_id == 0x7f:
                type_strings = pos + struct.unpack_from('<I', buf, pos + 268)[0]
                # type names: entry N-1 names type N, so swap the offsets of A-1 and B-1
                idx = type_strings + struct.unpack_from('<H', buf, type_strings + 2)[0]
                oa, ob = idx + 4 * (A - 1), idx + 4 * (B - 1)
                va, vb = struct.unpack_from('<I', buf, oa)[0], struct.unpack_from('<I', buf, ob)[0]
                struct.pack_into('<I', buf, oa, vb)
                struct.pack_into('<I', buf, ob, va)
                sub = pos + hsize
                while sub < pos + size:
                    stype, shsize, ssize = struct.unpack_from('<HHI', buf, sub)
                    if stype in (0x0201, 0x0202):  # type, type spec: id byte follows the header
                        t = buf[sub + 8]
                        buf[sub + 8] = B if t == A else A if t == B else t
                        if stype == 0x0201:
                            patch_table_type(buf, sub)
                    sub += ssize
        pos += size
    return bytes(buf)


def patch_xml(data):
    buf = bytearray(data)
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, size = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0180:  # resource map
            for off in range(pos + hsize, pos + size, 4):
                patch_u32(buf, off)
        elif ctype == 0x0102:  # start element: attributes at ext + attributeStart, attributeSize each
            ext = pos + hsize
            astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(acount):
                patch_value(buf, ext + astart + i * asize + 12)
        elif ctype == 0x0104:  # cdata
            patch_value(buf, pos + hsize + 4)
        pos += size
    return bytes(buf)


tmp = apk + '.tmp'
with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(tmp, 'w') as zout:
    for info in zin.infolist():
        data = zin.read(info)
        if info.filename == 'resources.arsc':
            data = patch_arsc(data)
        elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
            data = patch_xml(data)
        zout.writestr(info, data)
os.replace(tmp, apk)

hexes = {'%02x' % A: '%02x' % B, '%02x' % B: '%02x' % A}
text = open(rtxt).read()
# every app attr moves by the same amount, so styleable arrays stay sorted by id
text = re.sub(r'0x7f(%02x|%02x)' % (A, B), lambda m: '0x7f' + hexes[m.group(1)], text)
open(rtxt, 'w').write(text)
