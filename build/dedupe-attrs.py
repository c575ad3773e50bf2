#!/usr/bin/env python3
"""The support library (28.0.0) and androidx define the same attrs, some in other formats, which
aapt refuses when both res/ folders are linked. In the support AARs' values, an attr that an
androidx AAR already defines is dropped at the top level (and a declare-styleable of the same name
whole) and kept by name only inside a
declare-styleable, so the androidx definition stands and both R classes share its id."""
import glob, os, sys
import xml.etree.ElementTree as ET

LEGACY = ('-28.0.0', '-1.1.3', '-1.1.1')
root = sys.argv[1]
dirs = sorted(glob.glob(os.path.join(root, '*')), key=lambda d: (os.path.basename(d).endswith(LEGACY), d))
seen, styleables = set(), set()
for d in dirs:
    legacy = os.path.basename(d).endswith(LEGACY)
    for f in sorted(glob.glob(os.path.join(d, 'res', 'values*', '*.xml'))):
        tree = ET.parse(f)
        res = tree.getroot()
        names, changed = set(), False
        for el in list(res):
            if el.tag == 'attr':
                n = el.get('name')
                if legacy and n in seen:
                    res.remove(el); changed = True
                else:
                    names.add(n)
            elif el.tag == 'id':  # newer tag that Debian's aapt does not know
                el.tag = 'item'; el.set('type', 'id'); changed = True
            elif el.tag == 'declare-styleable' and legacy and el.get('name') in styleables:
                res.remove(el); changed = True
            elif el.tag == 'declare-styleable':
                styleables.add(el.get('name'))
                for a in el.findall('attr'):
                    n = a.get('name')
                    if n.startswith('android:'):  # a framework attr: aapt takes a format here as a new definition
                        if a.get('format'):
                            del a.attrib['format']; changed = True
                        continue
                    if legacy and n in seen:
                        if a.get('format') or len(a):
                            for k in list(a.attrib):
                                if k != 'name':
                                    del a.attrib[k]
                            for c in list(a):
                                a.remove(c)
                            changed = True
                    elif a.get('format') or len(a):
                        names.add(n)
        seen.update(names)
        if changed:
            tree.write(f, encoding='utf-8', xml_declaration=True)
