#!/usr/bin/env python3
"""Pins the app's resources to the ids that the first commit's R.java files give them.

Reads every R.java of the project's own packages under src/main/java (com/pelletra/**, com/android/brtc), and every
resource that src/main/res defines; writes src/main/res/values/public.xml (one <public> per defined resource that an
R.java names) and src/main/res/values/ids.xml (each such id that only a layout's @+id makes: aapt 1 pins only ids
declared in values). Run by build/aar-res.sh before aapt; usage: pin-ids.py <basedir>
"""
import os, re, sys
import xml.etree.ElementTree as ET

base = sys.argv[1]
java, res = os.path.join(base, 'src/main/java'), os.path.join(base, 'src/main/res')
values = os.path.join(res, 'values')
OWN = re.compile(r'^(com/pelletra/.*|com/android/brtc)/R\.java$')

ids = {}
for root, _, files in os.walk(java):
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), java)
        if not OWN.match(rel):
            continue
        kind = None
        for line in open(os.path.join(root, f), encoding='utf-8'):
            m = re.search(r'class (\w+)', line)
            if m and 'static final class' in line:
                kind = m.group(1)
            # a constant, or a value set in the class's static block (`name = 123;`)
            m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line) or \
                re.match(r'\s*(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
            if m and kind and kind != 'styleable':
                ids.setdefault((kind, m.group(1)), int(m.group(2), 0))

defined, declared_ids, layout_ids = set(), set(), set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'array': 'array',
              'string-array': 'array', 'integer-array': 'array', 'integer': 'integer', 'bool': 'bool',
              'plurals': 'plurals', 'attr': 'attr', 'drawable': 'drawable', 'fraction': 'fraction'}
if os.path.isdir(res):
    for d in sorted(os.listdir(res)):
        kind = d.split('-')[0]
        for f in sorted(os.listdir(os.path.join(res, d))):
            path = os.path.join(res, d, f)
            if kind == 'values':
                if f in ('public.xml', 'ids.xml'):
                    continue
                for el in ET.parse(path).getroot().iter():
                    name = el.get('name')
                    if not name or name.startswith('android:'):
                        continue
                    t = el.get('type') if el.tag == 'item' else VALUE_TAGS.get(el.tag)
                    if t:
                        defined.add((t, name))
                        if t == 'id':
                            declared_ids.add(name)
            else:
                defined.add((kind, f.split('.')[0]))
                if f.endswith('.xml'):
                    layout_ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
defined.update(('id', n) for n in layout_ids)

pins, used = [], {}
for t, name in sorted(defined):
    key = (t, name.replace('.', '_'))
    if key in ids and ids[key] not in used:
        used[ids[key]] = name
        pins.append((ids[key], t, name))
pins.sort()
# aapt 1 needs attr as the first type (0x01) while the R.java files give anim 0x01 and attr 0x04: pin the two
# with their types swapped; build/swap-types.py swaps them back in the built table
SWAP = {'anim': 0x04, 'attr': 0x01}
pins = [(i & 0xff00ffff | SWAP[t] << 16 if t in SWAP else i, t, n) for i, t, n in pins]

os.makedirs(values, exist_ok=True)
head = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by build/pin-ids.py: %s -->\n<resources>\n'
with open(os.path.join(values, 'public.xml'), 'w') as out:
    out.write(head % 'the ids of the first commit\'s R.java files')
    out.writelines('    <public type="%s" name="%s" id="0x%08x" />\n' % (t, n, i) for i, t, n in pins)
    out.write('</resources>\n')
with open(os.path.join(values, 'ids.xml'), 'w') as out:
    out.write(head % 'ids made by @+id only, declared so that public.xml may pin them')
    out.writelines('    <item type="id" name="%s" />\n' % n for i, t, n in pins if t == 'id' and n not in declared_ids)
    out.write('</resources>\n')
