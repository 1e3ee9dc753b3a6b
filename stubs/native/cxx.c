/* Stand-in for "c++_shared", the C++ runtime the app's libraries load first: the stand-ins are
 * plain C, so this library only has to load. */
int standin_cxx_shared_loaded = 1;
