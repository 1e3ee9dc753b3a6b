#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks each AAR that copy-dependencies put in target/aar: its classes.jar goes into
   target/classes (the compile class path), its res/ is handed to aapt. The test AARs'
   classes (target/aar-test) go into target/test-classes.
2. Runs Debian's aapt over src/main/res and the AARs' res/: it writes R.java for the app
   (com.dordanor.colorize), for com.dordanor.base and for each AAR's package, and the
   resource apk that Robolectric reads.
3. Writes com/android/tools/test_config.properties for Robolectric.
4. Links the sources that the build compiles (src/main/java less the pom's compiler
   excludes) into target/build-src, the pom's source directory, so that kotlinc and javac
   compile the same set.

Usage: prepare-android.py <project dir> [<build dir> [<pom>]]
"""
import fnmatch
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(root, "target")
pom_file = os.path.abspath(sys.argv[3]) if len(sys.argv) > 3 else os.path.join(root, "pom.xml")
classes = os.path.join(target, "classes")
unpacked = os.path.join(target, "aar-unpacked")


def unpack_aars():
    res_dirs, packages = [], []
    aar_dir = os.path.join(target, "aar")
    shutil.rmtree(unpacked, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith(".aar"):
            continue
        out = os.path.join(unpacked, name[:-4])
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            aar.extractall(out)
        jar = os.path.join(out, "classes.jar")
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                for entry in j.namelist():
                    if entry.endswith(".class") and not entry.startswith("META-INF/"):
                        j.extract(entry, classes)
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            # aapt 1 refuses what newer AARs write: the <id name="..."/> shorthand, a format
            # given again for a framework attribute, an id used before the layout defines it
            for folder in os.listdir(res):
                for xml in os.listdir(os.path.join(res, folder)):
                    path = os.path.join(res, folder, xml)
                    if not xml.endswith(".xml"):
                        continue
                    text = open(path, encoding="utf-8").read()
                    if folder.startswith("values"):
                        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                        fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', fixed)
                    elif folder.startswith("layout"):
                        fixed = text.replace('"@id/', '"@+id/')
                    else:
                        continue
                    if fixed != text:
                        open(path, "w", encoding="utf-8").write(fixed)
            res_dirs.append(res)
            if package not in packages:
                packages.append(package)
    test_aars = os.path.join(target, "aar-test")
    for name in sorted(os.listdir(test_aars)) if os.path.isdir(test_aars) else []:
        with zipfile.ZipFile(os.path.join(test_aars, name)) as aar:
            with zipfile.ZipFile(aar.open("classes.jar")) as j:
                for entry in j.namelist():
                    if entry.endswith(".class"):
                        j.extract(entry, os.path.join(target, "test-classes"))
    return res_dirs, packages


def run_aapt(res_dirs, packages):
    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    assets = os.path.join(root, "src", "main", "assets")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(root, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(root, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(["com.dordanor.base"] + packages),
            "-J", r_dir, "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(cmd, check=True)


def write_test_config():
    out = os.path.join(target, "generated-test-config", "com", "android", "tools")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(root, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_merged_assets=%s\n" % os.path.join(root, "src", "main", "assets"))
        f.write("android_custom_package=com.dordanor.colorize\n")


def link_kotlin_sources():
    pom = open(pom_file, encoding="utf-8").read()
    block = re.search(r"<!-- left out of the build -->(.*?)</excludes>", pom, re.S).group(1)
    excludes = re.findall(r"<exclude>([^<]+)</exclude>", block)
    src = os.path.join(root, "src", "main", "java")
    out = os.path.join(target, "build-src")
    shutil.rmtree(out, ignore_errors=True)
    for folder, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(folder, name), src)
            if any(fnmatch.fnmatch(rel, pattern.replace("**/", "*")) for pattern in excludes):
                continue
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(src, rel), os.path.join(out, rel))


res_dirs, packages = unpack_aars()
run_aapt(res_dirs, packages)
write_test_config()
link_kotlin_sources()
