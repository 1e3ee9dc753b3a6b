/*
 * Bundles several unrelated callbacks and utilities into one class, and the int `kind` picks the
 * behaviour for `toString` and `zza`. The companion keeps shared instances and static helpers.
 * Those helpers marshal converted items into a parcel byte array, gather lowercase identifying
 * strings for a view, test two string lists for any matching pair, and route a URL either to an
 * in-app web view dialog or to an external VIEW intent. The helpers check `fb1.a` first and return
 * null or false when it already contains the key. Any Throwable they catch goes to `fb1.a(th,
 * key)` with that same key.
 */
package unnamed

import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.util.Locale
import java.util.regex.Pattern

/**
 * Shared implementation of several callbacks; [kind] selects the behaviour where it differs.
 */
class MixedHelper(@JvmField val kind: Int) : fb3, wv5, ve4, ja1, fd4, ne4, d11, nh7, sh6 {

    /**
     * Shared instances for the kinds callers use, so the same object serves every interface it
     * implements.
     */
    companion object {

        @JvmField
        val ZERO: MixedHelper = MixedHelper(0)
        @JvmField
        val ONE: MixedHelper = MixedHelper(1)
        @JvmField
        val TWO: MixedHelper = MixedHelper(2)
        @JvmField
        val THREE: MixedHelper = MixedHelper(3)
        @JvmField
        val FOUR: MixedHelper = MixedHelper(4)
        @JvmField
        val SIXTEEN: MixedHelper = MixedHelper(16)
        @JvmField
        val SEVENTEEN: MixedHelper = MixedHelper(17)
        @JvmField
        val NINETEEN: MixedHelper = MixedHelper(19)
        @JvmField
        val TWENTY: MixedHelper = MixedHelper(20)
        @JvmField
        val TWENTY_ONE: MixedHelper = MixedHelper(21)

        @JvmStatic
        fun marshallBundles(items: pz2<*>, longValue: Long): ByteArray {
            val toBundle = JobNetworkPolicy(23)
            val arrayList = ArrayList<Bundle>(items.size)
            val size = items.size
            var i = 0
            while (i < size) {
                arrayList.add(toBundle.apply(items[i]) as Bundle)
                i++
            }
            val bundle = Bundle()
            bundle.putParcelableArrayList("c", arrayList)
            bundle.putLong("d", longValue)
            val parcel = Parcel.obtain()
            parcel.writeBundle(bundle)
            val marshall = parcel.marshall()
            parcel.recycle()
            return marshall
        }

        @JvmStatic
        fun collectViewTexts(view: View): ArrayList<String>? {
            return if (fb1.a.contains(MixedHelper::class.java)) {
                null
            } else {
                try {
                    val arrayList: ArrayList<String> = ArrayList<String>()
                    arrayList.add(yt6.h(view))
                    val tag: Any? = view.tag
                    if (tag != null) {
                        arrayList.add(tag.toString())
                    }
                    val contentDescription: CharSequence? = view.contentDescription
                    if (contentDescription != null) {
                        arrayList.add(contentDescription.toString())
                    }
                    try {
                        // An id of -1 means the view has no id, so the lookup is skipped. A
                        // missing resource throws NotFoundException, which the catch below
                        // swallows so the other strings are still returned.
                        val resourceName: String? = if (view.id == -1) null else view.resources.getResourceName(view.id)
                        if (resourceName != null) {
                            // A full resource name looks like "package:type/entry"; keep the entry part.
                            val pattern: Pattern = Pattern.compile("/")
                            o16.H(0)
                            // Names without a slash go through `tw0.i`. Only a two-part result is
                            // used: "com.app:id/submit" splits into ["com.app:id", "submit"] and
                            // adds "submit".
                            val strings: Array<String> =
                                if (!pattern.matcher(resourceName).find()) tw0.i(resourceName).toTypedArray<String>() else resourceName.split(
                                    "/".toRegex(),
                                    0
                                ).toTypedArray<String>()
                            if (strings.size == 2) {
                                arrayList.add(strings[1])
                            }
                        }
                    } catch (ignored: Resources.NotFoundException) { }
                    val arrayList2: ArrayList<String> = ArrayList<String>()
                    for (next: String in arrayList) {
                        // Bounds are inclusive here, 1..100, unlike `collectTextsRecursive`, which
                        // stops at 99.
                        if (next.length in 1..100) {
                            arrayList2.add(next.lowercase(Locale.getDefault()))
                        }
                    }
                    arrayList2
                } catch (th: Throwable) {
                    fb1.a(th, MixedHelper::class.java)
                    null
                }
            }
        }

        @JvmStatic
        fun containsAnyMatch(arrayList: ArrayList<String>, arrayList2: ArrayList<String>): Boolean {
            if (!fb1.a.contains(MixedHelper::class.java)) {
                try {
                    val iterator = arrayList.iterator()
                    while (iterator.hasNext()) {
                        val next: String = iterator.next()
                        val zero: MixedHelper = ZERO
                        // While `fb1.a` contains ZERO, no inner comparison runs and every outer
                        // item is skipped.
                        if (fb1.a.contains(zero)) {
                            continue
                        }
                        try {
                            val iterator2 = arrayList2.iterator()
                            while (iterator2.hasNext()) {
                                if (o16.q(iterator2.next(), next)) {
                                    return true
                                }
                            }
                            continue
                        } catch (th: Throwable) {
                            fb1.a(th, zero)
                            continue
                        }
                    }
                    return false
                } catch (th2: Throwable) {
                    fb1.a(th2, MixedHelper::class.java)
                }
            }
            return false
        }

        @JvmStatic
        fun openLink(activity: FragmentActivity, s: String): Boolean {
            val urlPrefix = WebViewDialogFragment.URL_PREFIX
            Analytics.logEvent("SHOW_URL", "URL", s)
            // Only strings that `v16.m` accepts against one of these three prefixes can reach the
            // dialog path; anything else goes straight to an external VIEW intent.
            return if (v16.m(s, "http://", false) || v16.m(s, "https://", false) || v16.m(s, WebViewDialogFragment.URL_PREFIX, false)) {
                // When `o16.q` matches this marker string, the URL opens externally and false is
                // returned even though it passed the prefix check.
                if (o16.q("typeform", s)) {
                    activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(s)))
                    return false
                }
                val equals: Boolean = "ja".equals(Locale.getDefault().getLanguage(), true)
                var s2: String = s
                if (v16.f(s2, "/", false)) {
                    // Applied once, when `v16.f` matches "/", before the terms and privacy checks
                    // below.
                    s2 = gw1.k(s2, 1, 0)
                }
                // Japanese is detected by a case-insensitive language comparison. For that locale,
                // legal pages get "/ja" appended, so ".../privacy-policy" becomes
                // ".../privacy-policy/ja".
                if (equals && (v16.f(s2, "terms-of-use", false) || v16.f(s2, "privacy-policy", false))) {
                    s2 = s2 + "/ja"
                }
                val str: String =
                    if ((v16.m(s2, "https://www.dordanor.com", false) || v16.m(
                            s2,
                            "https://dordanor.com",
                            false
                        )) && !o16.q("?webview=true", s2) && !s2.contains("&webview=true")
                    ) {
                        // Adds the flag with "?" or "&" depending on whether a query already
                        // exists: ".../help" becomes ".../help?webview=true", and ".../help?a=1"
                        // becomes ".../help?a=1&webview=true". The checks above stop it from being
                        // added twice.
                        s2 + (if (s2.contains("?")) "&" else "?") + "webview=true"
                    } else {
                        s2
                    }
                val dialog = WebViewDialogFragment()
                dialog.url = str
                // The dialog is shown through the activity's support fragment manager under the
                // tag "WEBVIEW".
                dialog.J(activity.getSupportFragmentManager(), "WEBVIEW")
                true
            } else {
                activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(s)))
                false
            }
        }
    }

    /**
     * Identity mapping; `f` behaves the same way.
     */
    override fun a(i: Int): Int {
        return i
    }

    override fun apply(o: Any?): Any? {
        // Casts to fv8, so any other argument throws ClassCastException.
        return (o as fv8).b()
    }

    override fun b(layer: mp2, continuation: s81): Any? {
        // `layer.u` packs the width into the high 32 bits and the height into the low 32 bits. For
        // example, `(300L shl 32) or 150L` gives a 300x150 ARGB_8888 bitmap.
        val j: Long = layer.u
        val bitmap: Bitmap =
            Bitmap.createBitmap((j shr 32).toInt(), (j and 0xffffffffL).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val defaultCanvas = zd.a
        // The platform Canvas is set on the wrapper's `a` field before `layer.c` draws, so the
        // drawing lands in the returned bitmap.
        val androidCanvas: yd = yd()
        androidCanvas.a = canvas
        layer.c(androidCanvas, null)
        return bitmap
    }

    override fun c(o: Any?, o2: Any?): Boolean {
        // Two values count as equal only when they are the same instance.
        return o === o2
    }

    override fun d(input: hy3): Any? {
        // Ignores its input and returns a new `uy3` on every call.
        return uy3()
    }

    override fun e(o: Any?) {
        // Runs `LaunchPopupsTask` with code 7 on a new thread named "FirebaseUpdateToken". A
        // non-null argument that is not an n20 throws ClassCastException here, before the thread
        // starts.
        Thread(LaunchPopupsTask(7, o as n20?), "FirebaseUpdateToken").start()
    }

    override fun f(i: Int): Int {
        return i
    }

    /**
     * Each `jz.c` call pairs a class key with the `a` field of a matching object. Supporting
     * another type means adding one more pair here.
     */
    fun registerFactories(jz: jz1) {
        jz.c(xk8::class.java, fw7.a)
        jz.c(bw8::class.java, z88.a)
        jz.c(dl8::class.java, jw7.a)
        jz.c(im8::class.java, pw7.a)
        jz.c(vl8::class.java, mw7.a)
        jz.c(dm8::class.java, uw7.a)
        jz.c(xf8::class.java, hs7.a)
        jz.c(p16::class.java, cs7.a)
        jz.c(xi8::class.java, ev7.a)
        jz.c(tu8::class.java, o78.a)
        jz.c(of8::class.java, yr7.a)
        jz.c(hf8::class.java, wr7.a)
        jz.c(go8::class.java, cz7.a)
        jz.c(ez8::class.java, eu7.a)
        jz.c(ji8::class.java, su7.a)
        jz.c(vh8::class.java, zt7.a)
        jz.c(mo8::class.java, kz7.a)
        jz.c(gu8::class.java, y68.a)
        jz.c(lu8::class.java, e78.a)
        jz.c(cu8::class.java, s68.a)
        jz.c(fn8::class.java, ox7.a)
        jz.c(bz8::class.java, lo7.a)
        jz.c(ln8::class.java, tx7.a)
        jz.c(bq8::class.java, a28.a)
        jz.c(rq8::class.java, s28.a)
        jz.c(mq8::class.java, n28.a)
        jz.c(hq8::class.java, h28.a)
        jz.c(ns8::class.java, e48.a)
        jz.c(tw0::class.java, k48.a)
        jz.c(ws8::class.java, a58.a)
        jz.c(ss8::class.java, w48.a)
        jz.c(zm8::class.java, kx7.a)
        jz.c(at8::class.java, g58.a)
        jz.c(et8::class.java, n58.a)
        jz.c(jt8::class.java, t58.a)
        jz.c(lt8::class.java, z58.a)
        jz.c(xt8::class.java, f68.a)
        jz.c(qt8::class.java, l68.a)
        jz.c(ks8::class.java, m38.a)
        jz.c(zj8::class.java, uv7.a)
        jz.c(as8::class.java, v38.a)
        jz.c(wr8::class.java, q38.a)
        jz.c(fs8::class.java, a48.a)
        jz.c(ou8::class.java, i78.a)
        jz.c(dx8::class.java, wa8.a)
        jz.c(ed8::class.java, yp7.a)
        jz.c(sc8::class.java, op7.a)
        jz.c(nc8::class.java, kp7.a)
        jz.c(wc8::class.java, sp7.a)
        jz.c(md8::class.java, iq7.a)
        jz.c(pd::class.java, cq7.a)
        jz.c(qd8::class.java, lq7.a)
        jz.c(vd8::class.java, pq7.a)
        jz.c(zd8::class.java, uq7.a)
        jz.c(fe8::class.java, zq7.a)
        jz.c(ke8::class.java, fr7.a)
        jz.c(xh7::class.java, mn7.a)
        jz.c(di7::class.java, ao7.a)
        jz.c(ai7::class.java, vn7.a)
        jz.c(oj8::class.java, nv7.a)
        jz.c(eg8::class.java, ns7.a)
        jz.c(ud7::class.java, ji7.a)
        jz.c(pd7::class.java, ni7.a)
        jz.c(nh8::class.java, gt7.a)
        jz.c(fe7::class.java, oi7.a)
        jz.c(ae7::class.java, ri7.a)
        jz.c(cf7::class.java, hk7.a)
        jz.c(xe7::class.java, lk7.a)
        jz.c(me7::class.java, ui7.a)
        jz.c(ie7::class.java, xi7.a)
        jz.c(mg7::class.java, kl7.a)
        jz.c(jg7::class.java, ml7.a)
        jz.c(wg7::class.java, ul7.a)
        jz.c(ug7::class.java, yl7.a)
        jz.c(vh7::class.java, bn7.a)
        jz.c(rh7::class.java, en7.a)
        jz.c(ch7::class.java, em7.a)
        jz.c(ah7::class.java, im7.a)
        jz.c(kh7::class.java, rm7.a)
        jz.c(fh7::class.java, vm7.a)
        jz.c(hy8::class.java, a88.a)
        jz.c(jx8::class.java, ps7.a)
        jz.c(wx8::class.java, ix7.a)
        jz.c(sx8::class.java, ex7.a)
        jz.c(mx8::class.java, ju7.a)
        jz.c(ey8::class.java, w78.a)
        jz.c(by8::class.java, r78.a)
        jz.c(ly8::class.java, f88.a)
        jz.c(ox8::class.java, iv7.a)
        jz.c(wy8::class.java, ib8.a)
        jz.c(sy8::class.java, pb8.a)
        jz.c(oy8::class.java, cb8.a)
        jz.c(zu8::class.java, j88.a)
        jz.c(mj8::class.java, kv7.a)
        jz.c(fk8::class.java, aw7.a)
        jz.c(ic8::class.java, oo7.a)
        jz.c(oi8::class.java, xu7.a)
        jz.c(vj8::class.java, qv7.a)
        jz.c(rh8::class.java, lt7.a)
        jz.c(m77::class.java, ws7.a)
        jz.c(ch8::class.java, zs7.a)
        jz.c(tg8::class.java, ts7.a)
        jz.c(ih8::class.java, ct7.a)
        jz.c(tm8::class.java, ax7.a)
        jz.c(nm8::class.java, xw7.a)
        jz.c(kd7::class.java, hi7.a)
        jz.c(pw8::class.java, v98.a)
        jz.c(zw8::class.java, ea8.a)
        jz.c(tw8::class.java, z98.a)
        jz.c(ac8::class.java, fo7.a)
        jz.c(bf8::class.java, rr7.a)
        jz.c(ve8::class.java, mr7.a)
        jz.c(qe8::class.java, kr7.a)
        jz.c(qn8::class.java, iy7.a)
        jz.c(bo8::class.java, uy7.a)
        jz.c(wn8::class.java, oy7.a)
        jz.c(ve7::class.java, wj7.a)
        jz.c(re7::class.java, ak7.a)
        jz.c(so8::class.java, qz7.a)
        jz.c(gp8::class.java, i18.a)
        jz.c(xo8::class.java, yz7.a)
        jz.c(bp8::class.java, c08.a)
        jz.c(yf7::class.java, pk7.a)
        jz.c(vf7::class.java, sk7.a)
        jz.c(iv8::class.java, t88.a)
        jz.c(dv8::class.java, p88.a)
        jz.c(fw8::class.java, e98.a)
        jz.c(kw8::class.java, o98.a)
        jz.c(uq8::class.java, v28.a)
        jz.c(sr8::class.java, g38.a)
        jz.c(zq8::class.java, y28.a)
        jz.c(mr8::class.java, b38.a)
        jz.c(sg7::class.java, pl7.a)
        jz.c(qg7::class.java, sl7.a)
        jz.c(ti8::class.java, av7.a)
        jz.c(zh8::class.java, ou7.a)
        jz.c(mp8::class.java, m18.a)
        jz.c(wp8::class.java, w18.a)
        jz.c(pp8::class.java, r18.a)
        jz.c(eg7::class.java, bl7.a)
        jz.c(cg7::class.java, el7.a)
    }

    /**
     * EditText is tested before TextView because an EditText is also a TextView, so editable text
     * is never collected. Other views recurse into the children given by `yt6.b`. Since each child
     * result is forced non-null with `!!`, one child returning null throws inside the try and the
     * whole call returns null.
     */
    fun collectTextsRecursive(view: View): ArrayList<String>? {
        return if (fb1.a.contains(this)) {
            null
        } else {
            try {
                val arrayList: ArrayList<String> = ArrayList()
                if (view is EditText) {
                    arrayList
                } else if (view is TextView) {
                    val charSequence: CharSequence = view.text
                    val obj: String = charSequence.toString()
                    val length: Int = charSequence.length
                    // Keeps text of 1 to 99 characters, so empty labels and text of 100 or more
                    // characters are dropped.
                    if (length in 1..99) {
                        arrayList.add(obj.lowercase(Locale.getDefault()))
                    }
                    arrayList
                } else {
                    val children: List<Any> = yt6.b(view)
                    for (next in children) {
                        arrayList.addAll(collectTextsRecursive(next as View)!!)
                    }
                    arrayList
                }
            } catch (th: Throwable) {
                fb1.a(th, this)
                null
            }
        }
    }

    override fun l(exc: Exception) {
        // Only the exception message is logged, which prints "null" when the exception has no
        // message.
        Log.w("QRReaderDialog", "Scan failure " + exc.message)
    }

    override fun toString(): String {
        // Only kinds 3 and 7 have fixed names; every other kind falls back to the default object
        // string.
        return when (kind) {
            3 -> "ReferentialEqualityPolicy"
            7 -> "CompositionErrorContext"
            else -> super.toString()
        }
    }

    override fun zza(): Any? {
        // Kinds 16, 17, 19 and 20 each return a different `ga9` value after reading `g48.a` and
        // calling `ba9.b.get()`. Every other kind, including 0 to 4 and 21, returns the Boolean
        // from `dd9.a`.
        return when (kind) {
            16 -> {
                val list = g48.a
                ba9.b.get()
                val value = ga9.n.b()
                value as String?
            }
            17 -> {
                val list = g48.a
                ba9.b.get()
                val value = ga9.V.b()
                value as Long
            }
            19 -> {
                val list = g48.a
                ba9.b.get()
                val value = ga9.w.b()
                (value as Long).toInt()
            }
            20 -> {
                val list = g48.a
                ba9.b.get()
                val value = ga9.m0.b()
                (value as Long).toInt()
            }
            else -> {
                val flag = ad9.b.a.a as dd9
                val value = dd9.a.b()
                value as Boolean
            }
        }
    }
}
