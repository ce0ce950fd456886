#!/usr/bin/env python3
"""Build step before javac: readies the unpacked AARs, pins the first commit's resource ids and runs aapt.

Usage: tools/resources.py TARGET_DIR  (run from the project root; the AARs are copied into TARGET_DIR/aars)
0. unpacks each AAR beside itself;
1. mends two library value files that Debian's aapt (Android 10) cannot read;
2. unzips each AAR's classes.jar into TARGET_DIR/classes (the androidx.test ones into test-classes);
3. writes TARGET_DIR/pins/values/public.xml with the id that the committed R.java files give every resource
   that the project or an AAR defines, and ids.xml declaring the ids;
4. runs aapt: TARGET_DIR/abchamp.ap_ and the R classes of the library packages in generated-sources/r.
"""
import glob, os, re, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

target = sys.argv[1]
aars = []
for aar in sorted(glob.glob(os.path.join(target, 'aars', '**', '*.aar'), recursive=True)):
    aars.append(aar[:-4])
    if not os.path.isdir(aar[:-4]):
        zipfile.ZipFile(aar).extractall(aar[:-4])
R_FILES = ['src/main/java/com/calviria/abchamp/app/R.java', 'src/main/java/com/calviria/abchamp/rang/R.java',
           'src/main/java/androidx/cardview/R.java', 'src/main/java/androidx/lifecycle/runtime/R.java']
PACKAGES = ['androidx.appcompat.resources', 'androidx.browser', 'androidx.coordinatorlayout', 'androidx.core',
            'androidx.fragment', 'androidx.lifecycle.viewmodel', 'androidx.media', 'androidx.recyclerview',
            'androidx.savedstate', 'androidx.transition', 'androidx.viewpager2', 'com.airbnb.lottie',
            'com.bumptech.glide', 'com.facebook.common', 'com.facebook.login', 'com.google.android.gms.common',
            'com.google.android.material']
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'integer': 'integer',
              'bool': 'bool', 'array': 'array', 'string-array': 'array', 'integer-array': 'array',
              'plurals': 'plurals', 'fraction': 'fraction', 'drawable': 'drawable'}

# 1. library values
for aar in aars:
    for values in glob.glob(os.path.join(aar, 'res', 'values', 'values.xml')):
        text = open(values, encoding='utf-8').read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        fixed = fixed.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        if fixed != text:
            open(values, 'w', encoding='utf-8').write(fixed)

# 2. classes of the AARs
for aar in aars:
    jar = os.path.join(aar, 'classes.jar')
    test = os.sep + os.path.join('androidx', 'test') + os.sep in aar
    out = os.path.join(target, 'test-classes' if test else 'classes')
    done = os.path.join(out, 'META-INF', 'aars', os.path.relpath(aar, os.path.join(target, 'aars')).replace(os.sep, '_'))
    if os.path.exists(jar) and not os.path.exists(done):
        zipfile.ZipFile(jar).extractall(out)
        os.makedirs(os.path.dirname(done), exist_ok=True)
        open(done, 'w').close()

# 3. pins
ids = {}
for path in R_FILES:
    kind = None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and kind not in ('attr', 'styleable'):
            ids.setdefault((kind, m.group(1)), int(m.group(2), 0))

res_dirs = ['src/main/res'] + [os.path.join(a, 'res') for a in aars if os.path.isdir(os.path.join(a, 'res'))]
defined = set()
for res in res_dirs:
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        for name in os.listdir(os.path.join(res, folder)):
            if kind != 'values':
                defined.add((kind, name.split('.')[0]))
                continue
            for el in ET.parse(os.path.join(res, folder, name)).getroot():
                kind2 = el.get('type') if el.tag == 'item' else VALUE_TAGS.get(el.tag)
                if kind2 and el.get('name'):
                    defined.add((kind2, el.get('name')))

pins = os.path.join(target, 'pins', 'values')
os.makedirs(pins, exist_ok=True)
public = ['<resources>']
for kind, name in sorted(defined):
    key = (kind, name.replace('.', '_'))
    if kind != 'id' and key in ids:
        public.append(f'  <public type="{kind}" name="{name}" id="0x{ids[key]:08x}"/>')
id_names = sorted(name for kind, name in ids if kind == 'id')
public += [f'  <public type="id" name="{name}" id="0x{ids["id", name]:08x}"/>' for name in id_names]
open(os.path.join(pins, 'public.xml'), 'w').write('\n'.join(public + ['</resources>', '']))
open(os.path.join(pins, 'ids.xml'), 'w').write('\n'.join(
    ['<resources>'] + [f'  <item type="id" name="{name}"/>' for name in id_names] + ['</resources>', '']))

# 4. aapt
r_dir = os.path.join(target, 'generated-sources', 'r')
os.makedirs(r_dir, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '-M', 'src/main/AndroidManifest.xml', '-S', os.path.join(target, 'pins')]
for res in res_dirs:
    cmd += ['-S', res]
cmd += ['--auto-add-overlay', '-I', '/usr/share/android-framework-res/framework-res.apk',
        '-F', os.path.join(target, 'abchamp.ap_'), '-J', r_dir,
        '--custom-package', 'androidx.appcompat', '--extra-packages', ':'.join(PACKAGES)]
sys.exit(subprocess.call(cmd))
