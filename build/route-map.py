#!/usr/bin/env python3
"""Writes TheRouter's route table from the sources' @Route(path = "...") annotations, as its annotation processor
and Gradle plugin would: <out>/therouter/routeMap.json (packed as an asset; TheRouter reads it at init).
Usage: route-map.py <java source root> <out dir>
"""
import json, os, re, sys

src, out = sys.argv[1], sys.argv[2]
ROUTE = re.compile(r'@Route\(\s*path\s*=\s*"([^"]+)"[^)]*\)\s*(?:@\w+(?:\([^)]*\))?\s*)*'
                   r'(?:(?:public|open|abstract|final|internal)\s+)*class\s+(\w+)')
routes = []
for root, _, files in os.walk(src):
    for f in sorted(files):
        if f.endswith(('.kt', '.java')):
            text = open(os.path.join(root, f), encoding='utf-8').read()
            package = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
            for path, cls in ROUTE.findall(text):
                routes.append({'path': path, 'className': (package.group(1) + '.' if package else '') + cls,
                               'action': '', 'description': '', 'params': {}})
os.makedirs(os.path.join(out, 'therouter'), exist_ok=True)
with open(os.path.join(out, 'therouter', 'routeMap.json'), 'w') as fp:
    json.dump(sorted(routes, key=lambda r: r['path']), fp, indent=1, ensure_ascii=False)
print('route-map: %d routes' % len(routes))
