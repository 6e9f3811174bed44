#!/usr/bin/env python3
"""Writes an R class for each package whose code uses one that neither src/main/java nor an AAR gives (e.g.
com.pelletra.wechat, which has no R.java in the first commit, and the TUIKit packages that stubs/java stands in for).
Each holds the R.<type>.<name> symbols that the sources name and the built table defines, with aapt's ids from R.txt.
Run by build/aar-res.sh after aapt; usage: extra-r.py <basedir> <R.txt> <generated-sources dir>
"""
import os, re, sys

base, rtxt, gen = sys.argv[1:4]
roots = [os.path.join(base, d) for d in ('src/main/java', 'stubs/java')]
USE = re.compile(r'\b((?:[a-z]\w*\.)*)R\.(\w+)\.(\w+)')
IMPORT = re.compile(r'^import\s+([\w.]+)\.R\b', re.M)
PACKAGE = re.compile(r'^package\s+([\w.]+)', re.M)

packages, symbols = set(), set()
for root in roots:
    for d, _, files in os.walk(root):
        for f in files:
            if not f.endswith(('.kt', '.java')) or f == 'R.java':
                continue
            text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
            own = PACKAGE.search(text)
            imported = IMPORT.findall(text)
            packages.update(imported)
            for qual, t, n in USE.findall(text):
                symbols.add((t, n))
                if qual:
                    packages.add(qual.rstrip('.'))
                elif not imported and own:
                    packages.add(own.group(1))

table = {}
for line in open(rtxt, encoding='utf-8'):
    kind, t, n, v = line.rstrip('\n').split(' ', 3)
    table.setdefault(t, []).append((kind, n, v))

for p in sorted(packages):
    rel = p.replace('.', '/') + '/R.java'
    if not any(os.path.isdir(os.path.join(r, os.path.dirname(rel))) for r in roots):
        continue  # not a package of this project or its stand-ins (android.R, a library's R)
    if any(os.path.exists(os.path.join(r, rel)) for r in roots) or os.path.exists(os.path.join(gen, rel)):
        continue
    body = []
    for t in sorted(table):
        rows = [(k, n, v) for k, n, v in table[t] if (t, n) in symbols]
        if rows:
            body.append('  public static final class %s {\n    private %s() {}\n%s  }\n' % (
                t, t, ''.join('    public static final %s %s = %s;\n' % r for r in rows)))
    if not body:
        continue
    os.makedirs(os.path.join(gen, os.path.dirname(rel)), exist_ok=True)
    with open(os.path.join(gen, rel), 'w') as out:
        out.write('package %s;\n\npublic final class R {\n  private R() {}\n%s}\n' % (p, ''.join(body)))
