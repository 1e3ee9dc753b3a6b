package com.dordanor.colorize

// The root check as R8 had inlined it from the root-detection library into onStart (its internals
// under obfuscated names): onStart now calls the library's public RootBeer.isRooted(), which runs
// these same checks. Kept here as a comment; nothing compiles from this file.

/*
        // Root check
        val checkManager: RootDetector = RootDetector(this)
        var isRooted = true
        if (!checkManager.isAnyPackageInstalled(ArrayList(Arrays.asList(*RootConstants.rootAppPackages)))) {
            val dangerousApps = ArrayList<String>()
            dangerousApps.addAll(Arrays.asList(*RootConstants.dangerousAppPackages))
            if (!checkManager.isAnyPackageInstalled(dangerousApps) && !RootDetector.hasBinary("su")) {
                // Look for dangerous system properties
                val dangerousProps = HashMap<String, String>()
                dangerousProps["ro.debuggable"] = "1"
                dangerousProps["ro.secure"] = "0"
                var props: Array<String>? = null
                try {
                    val inputStream: InputStream? = Runtime.getRuntime().exec("getprop").inputStream
                    props = if (inputStream != null) {
                        Scanner(inputStream).useDelimiter("\\A").next().split("\n")
                            .dropLastWhile { it.isEmpty() }.toTypedArray()
                    } else {
                        null
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    props = null
                } catch (e: NoSuchElementException) {
                    e.printStackTrace()
                    props = null
                }
                var foundDangerousProp = false
                if (props != null) {
                    for (line in props) {
                        for (key in dangerousProps.keys) {
                            if (line.contains(key)) {
                                val badValue = Texts.concat("[", dangerousProps[key], "]")
                                if (line.contains(badValue)) {
                                    val message = Joiner.join(key, " = ", badValue, " detected!")
                                    Log.v("RootBeer", RootLog.prefix() + message)
                                    foundDangerousProp = true
                                }
                            }
                        }
                    }
                }
                if (!foundDangerousProp) {
                    // Look for system paths mounted read-write
                    var mounts: Array<String>? = null
                    try {
                        val inputStream: InputStream? = Runtime.getRuntime().exec("mount").inputStream
                        mounts = if (inputStream != null) {
                            Scanner(inputStream).useDelimiter("\\A").next().split("\n")
                                .dropLastWhile { it.isEmpty() }.toTypedArray()
                        } else {
                            null
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        mounts = null
                    } catch (e: NoSuchElementException) {
                        e.printStackTrace()
                        mounts = null
                    }
                    var foundRwPath = false
                    if (mounts != null) {
                        for (line in mounts) {
                            val parts = line.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (parts.size < 6) {
                                RootLog.error("Error formatting mount line: $line")
                            } else {
                                val mountPoint = parts[2]
                                var mountOptions = parts[5]
                                for (index in 0 until 7) {
                                    val path = RootConstants.readOnlyPaths[index]
                                    if (mountPoint.equals(path, ignoreCase = true)) {
                                        mountOptions = mountOptions.replace("(", "").replace(")", "")
                                        val options = mountOptions.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                                        for (option in options) {
                                            if (option.equals("rw", ignoreCase = true)) {
                                                val message = Texts.join(path, " path is mounted with rw permissions! ", line)
                                                Log.v("RootBeer", RootLog.prefix() + message)
                                                foundRwPath = true
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!foundRwPath) {
                        // Test if ROM was packaged with test keys
                        val tags = Build.TAGS
                        if (!(tags != null && tags.contains("test-keys"))) {
                            var process: Process? = null
                            var suFound = false
                            try {
                                process = Runtime.getRuntime().exec(arrayOf("which", "su"))
                                val inputStream = process!!.inputStream
                                val reader = InputStreamReader(inputStream)
                                suFound = BufferedReader(reader).readLine() != null
                            } catch (e: Throwable) {
                                process?.destroy()
                                process = null
                                suFound = false
                            }
                            process?.destroy()
                            if (!suFound) {
                                var nativeRootFound: Boolean
                                if (!RootBeerNative.a) {
                                    RootLog.error("We could not load the native library to test for root")
                                    nativeRootFound = false
                                } else {
                                    val paths = RootConstants.suPaths()
                                    val suPaths = arrayOfNulls<String>(paths.size)
                                    for (index in paths.indices) {
                                        suPaths[index] = Shortcuts.buildString(StringBuilder(), paths[index], "su")
                                    }
                                    val rootBeerNative = RootBeerNative()
                                    nativeRootFound = try {
                                        rootBeerNative.setLogDebugMessages(true)
                                        rootBeerNative.checkForRoot(suPaths) > 0
                                    } catch (e: UnsatisfiedLinkError) {
                                        false
                                    }
                                }
                                if (!nativeRootFound && !RootDetector.hasBinary("magisk")) {
                                    isRooted = false
                                }
                            }
                        }
                    }
                }
            }
        }

*/
