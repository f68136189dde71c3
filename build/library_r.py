"""Writes the R class of each unpacked AAR (folder with R.txt and AndroidManifest.xml).

R.txt in an AAR holds 0x0 for every id, so each type/name gets one distinct id 0x7fTTNNNN, with
a type byte that aapt does not use; styleable arrays list their attributes' ids.
"""
import os, re, sys

src, out = sys.argv[1], sys.argv[2]
ids, types = {}, {}


def ident(rtype, name):
    if (rtype, name) not in ids:
        t = types.setdefault(rtype, 0x40 + len(types))
        ids[(rtype, name)] = (0x7F << 24) | (t << 16) | sum(1 for k in ids if k[0] == rtype)
    return ids[(rtype, name)]


for lib in sorted(os.listdir(src)):
    rtxt, manifest = os.path.join(src, lib, "R.txt"), os.path.join(src, lib, "AndroidManifest.xml")
    if not (os.path.isfile(rtxt) and os.path.isfile(manifest)) or os.path.getsize(rtxt) == 0:
        continue
    package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
    classes = {}
    styleables = {}
    for line in open(rtxt, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) < 3:
            continue
        kind, rtype, name = parts[0], parts[1], parts[2]
        if kind == "int[]":
            styleables.setdefault(name, [])
        elif rtype == "styleable":
            base = next(s for s in sorted(styleables, key=len, reverse=True) if name.startswith(s + "_"))
            attr = name[len(base) + 1:]
            index = int(parts[3])
            styleables[base].append((index, attr))
            classes.setdefault(rtype, []).append(f"public static final int {name} = {index};")
        else:
            classes.setdefault(rtype, []).append(f"public static final int {name} = 0x{ident(rtype, name):08x};")
    for base, attrs in styleables.items():
        values = ", ".join("0" if a.startswith("android_") else f"0x{ident('attr', a):08x}" for _, a in sorted(attrs))
        classes.setdefault("styleable", []).append(f"public static final int[] {base} = {{ {values} }};")
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for rtype, lines in classes.items():
            f.write(f"\tpublic static final class {rtype} {{\n")
            f.writelines(f"\t\t{l}\n" for l in lines)
            f.write("\t}\n")
        f.write("}\n")
