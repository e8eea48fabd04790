#!/usr/bin/env python3
"""Builds the resource pack src/main/resources/zz.dat from the readable sources pack/*.pack.

Each source is a Python literal dict with any of these keys:
  "raw":    {key: [layers [groups [rows [values]]]]}  -> entry "_key#" in GameScreen.parseLayers' format
  "images": {name: (width, height)}                   -> entry "name", a blank one-colour PNG
  "sheets": {name: {"frame": (w, h), "frames": n, "anims": [[delay, motion, frame, ...], ...]}}
            -> image "name" (n frames of w x h side by side) and table "_name#":
               group 0 the frame rectangles {x, y, w, h}, group 1 the animations.
               In a composite sprite a frame number is sheet index * 100 + frame.
Run: python3 pack/make_pack.py
"""
import ast, glob, os, struct, zlib, hashlib

ROOT = os.path.dirname(os.path.abspath(__file__))


def png(width, height, name):
    """A blank placeholder: one flat colour picked from the name."""
    r, g, b = hashlib.md5(name.encode()).digest()[:3]
    row = b"\0" + bytes((r, g, b)) * width
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


def layers(data):
    out = bytearray([len(data)])
    for layer in data:
        out.append(len(layer))
        for group in layer:
            out.append(len(group))
            for row in group:
                out.append(len(row))
                for value in row:
                    out += struct.pack(">h", value)
    return bytes(out)


def main():
    entries = {}
    for path in sorted(glob.glob(os.path.join(ROOT, "*.pack"))):
        source = ast.literal_eval(open(path).read())
        for key, data in source.get("raw", {}).items():
            entries["_" + key + "#"] = layers(data)
        for name, (w, h) in source.get("images", {}).items():
            entries[name] = png(w, h, name)
        for name, sheet in source.get("sheets", {}).items():
            w, h = sheet["frame"]
            entries[name] = png(w * sheet["frames"], h, name)
            rects = [[i * w, 0, w, h] for i in range(sheet["frames"])]
            entries["_" + name + "#"] = layers([[rects, sheet["anims"]]])
    out = bytearray(struct.pack(">i", len(entries)))
    for name in sorted(entries):
        encoded = name.encode("utf-8")
        out += struct.pack(">H", len(encoded)) + encoded + struct.pack(">i", len(entries[name])) + entries[name]
    target = os.path.join(ROOT, "..", "src", "main", "resources", "zz.dat")
    with open(target, "wb") as f:
        f.write(out)
    print("wrote", len(entries), "entries,", len(out), "bytes")


if __name__ == "__main__":
    main()
