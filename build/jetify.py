#!/usr/bin/env python3
"""Point the support-library references of pre-AndroidX class files at AndroidX, as Gradle's
Jetifier does (SmartRefreshLayout 2.0.5 is built against android.support).

usage: jetify.py <class files or folders...>
Only the UTF-8 entries of each class's constant pool change; the class files are rewritten in place.
"""
import os, struct, sys

MAP = [  # longest prefixes first
    ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
    ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/v4/content/', 'androidx/core/content/'),
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/v4/app/', 'androidx/fragment/app/'),
    ('android/support/annotation/', 'androidx/annotation/'),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def remap(raw):
    for old, new in MAP:
        raw = raw.replace(old.encode(), new.encode())
    return raw


def jetify(path):
    data = open(path, 'rb').read()
    if b'android/support/' not in data:
        return
    out, pos = bytearray(data[:10]), 10
    count = struct.unpack('>H', data[8:10])[0]
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = remap(data[pos + 3:pos + 3 + length])
            out += bytes([1]) + struct.pack('>H', len(text)) + text
            pos += 3 + length
        else:
            size = SIZES[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
        i += 2 if tag in (5, 6) else 1
    out += data[pos:]
    open(path, 'wb').write(bytes(out))


for arg in sys.argv[1:]:
    for root, _, files in os.walk(arg) if os.path.isdir(arg) else [(os.path.dirname(arg), [], [os.path.basename(arg)])]:
        for f in files:
            if f.endswith('.class'):
                jetify(os.path.join(root, f))
