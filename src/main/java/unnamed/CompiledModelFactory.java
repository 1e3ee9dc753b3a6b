/*
 * Builds a LiteRT CompiledModel from an asset and adjusts a View's alpha with a fallback. For the
 * model, it takes the caller's environment or creates one, and widens an NPU-only accelerator
 * request. It turns the optional weight-cache, compilation-cache and HTP option objects into
 * ordered key/value maps. Each map is split into an int key array (from each key's getValue) and a
 * String value array, and these go with the accelerator codes to CompiledModel.e, whose long
 * result is wrapped in a new CompiledModel. The two alpha methods share the static useAlphaApi
 * flag across all instances.
 */
package unnamed;

import android.content.res.AssetManager;
import android.view.View;

import com.google.ai.edge.litert.CompiledModel;
import com.google.ai.edge.litert.Environment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class CompiledModelFactory {

    /**
     * Starts true and is cleared the first time either alpha method catches NoSuchMethodError;
     * after that, every call in the process goes straight to the View methods.
     */
    public static boolean useAlphaApi = true;
    public static Field alphaField;
    public static boolean reflectionFlag;

    public static CompiledModel createCompiledModel(AssetManager am, String assetPath, CompileOptions options, Environment environment) {
        Environment environment2;
        if (environment == null) {
            int environmentFlag = Environment.c;
            // No environment was passed in, so one is created without options and owned by the model.
            environment2 = com.google.ai.edge.litert.a.a(EmptyMaps.EMPTY);
        } else {
            environment2 = environment;
        }

        Set set = options.accelerators;
        // Only a set holding exactly NPU is widened; for example, {NPU, GPU} or {GPU} passes
        // through unchanged.
        if (set.size() == 1 && ListUtils.first((Iterable) set) == Accelerator.NPU) {
            // An NPU-only request may also fall back to the CPU.
            Set s = SetUtils.setOf(new Accelerator[]{Accelerator.NPU, Accelerator.CPU});
            set = s;
        }

        WeightCacheOptions weightCacheConfig = options.weightCache;
        Map xnnpackMap;
        if (weightCacheConfig == null) {
            xnnpackMap = EmptyMaps.EMPTY;

        } else {
            // Keys and values are later read separately from keySet() and values() and matched by
            // position, so each pair must keep one order; a LinkedHashMap iterates both in
            // insertion order.
            LinkedHashMap config = new LinkedHashMap();
            String path = weightCacheConfig.path;

            config.put(WeightCacheKey.XNNPACK_WEIGHT_CACHE_PATH, path);
            xnnpackMap = MapUtils.toReadOnlyMap(config);
        }

        CacheOptions cacheOptions = options.cacheOptions;
        Map cacheMap;
        if (cacheOptions == null) {
            cacheMap = EmptyMaps.EMPTY;

        } else {
            LinkedHashMap config = new LinkedHashMap();
            PrecisionLevel precision = cacheOptions.precision;

            // Precision, serialization dir and priority are added only when non-null; with all
            // three null the map still holds MODEL_CACHE_KEY and the two serialize flags.
            if (precision != null) {
                config.put(CacheKey.PRECISION, String.valueOf(precision.getValue()));
            }

            String serDir = cacheOptions.serializationDir;
            if (serDir != null) {
                config.put(CacheKey.SERIALIZATION_DIR, serDir);
            }

            String cacheKey = cacheOptions.modelCacheKey;

            config.put(CacheKey.MODEL_CACHE_KEY, cacheKey);

            // Boolean settings travel as strings, so String.valueOf(true) stores "true".
            config.put(CacheKey.SERIALIZE_PROGRAM_CACHE, String.valueOf(true));

            config.put(CacheKey.SERIALIZE_EXTERNAL_TENSORS, String.valueOf(true));

            PriorityLevel priority = cacheOptions.priority;
            if (priority != null) {
                config.put(CacheKey.PRIORITY, String.valueOf(priority.getValue()));
            }

            cacheMap = MapUtils.toReadOnlyMap(config);

        }

        HtpOptions htp = options.htpOptions;
        Map htpMap;
        if (htp == null) {
            htpMap = EmptyMaps.EMPTY;

        } else {
            LinkedHashMap config = new LinkedHashMap();

            // Whenever HTP options exist, the three HTP flags are set to "true" and the thread
            // count to "2"; performance mode and optimization level are added only when set.
            config.put(HtpKey.ENABLE_WEIGHT_SHARING, String.valueOf(true));

            config.put(HtpKey.USE_CONV_HMX, String.valueOf(true));

            config.put(HtpKey.USE_FOLD_RELU, String.valueOf(true));

            HtpPerformanceMode mode = htp.performanceMode;
            if (mode != null) {
                config.put(HtpKey.HTP_PERFORMANCE_MODE, String.valueOf(mode.getValue()));
            }

            config.put(HtpKey.NUM_HVX_THREADS, String.valueOf(2));

            OptimizationLevel optimization = htp.optimizationLevel;
            if (optimization != null) {
                config.put(HtpKey.OPTIMIZATION_LEVEL, String.valueOf(optimization.getValue()));
            }

            htpMap = MapUtils.toReadOnlyMap(config);
        }

        long nativeEnv = environment2.a;

        Iterable ordinals = (Iterable) set;
        // The size hint only sets the ArrayList's starting capacity, not its contents.
        ArrayList accelInts = new ArrayList(CollectionUtils2.collectionSizeOrDefault(ordinals, 10));

        for (Object candidate : ordinals) {
            Accelerator a = (Accelerator) candidate;
            accelInts.add(Integer.valueOf(a.getValue()));
        }
        // For example, {NPU, CPU} becomes [NPU.getValue(), CPU.getValue()] in the set's iteration
        // order.
        int[] acceleratorValues = ListUtils.toIntArray(accelInts);

        Iterable weightKeys = (Iterable) xnnpackMap.keySet();
        ArrayList weightKeyInts = new ArrayList(CollectionUtils2.collectionSizeOrDefault(weightKeys, 10));
        for (Object o : weightKeys) {
            WeightCacheKey wck = (WeightCacheKey) o;
            weightKeyInts.add(Integer.valueOf(wck.getValue()));
        }
        int[] weightKeyValues = ListUtils.toIntArray(weightKeyInts);

        // Values line up by index with weightKeyValues; an empty map gives two empty arrays.
        String[] weightValues = (String[]) xnnpackMap.values().toArray(new String[0]);

        Iterable cacheConfigKeys = (Iterable) cacheMap.keySet();
        ArrayList cacheConfigInts = new ArrayList(CollectionUtils2.collectionSizeOrDefault(cacheConfigKeys, 10));
        for (Object o : cacheConfigKeys) {
            cacheConfigInts.add(Integer.valueOf(((CacheKey) o).getValue()));
        }
        int[] cacheKeys = ListUtils.toIntArray(cacheConfigInts);

        String[] cacheValues = (String[]) cacheMap.values().toArray(new String[0]);

        Iterable htpConfigKeys = (Iterable) htpMap.keySet();
        ArrayList htpKeyInts = new ArrayList(CollectionUtils2.collectionSizeOrDefault(htpConfigKeys, 10));
        for (Object o : htpConfigKeys) {
            HtpKey key = (HtpKey) o;

            htpKeyInts.add(Integer.valueOf(key.getValue()));
        }
        int[] htpKeys = ListUtils.toIntArray(htpKeyInts);

        String[] configVals = (String[]) htpMap.values().toArray(new String[0]);

        long modelPtr = CompiledModel.e(nativeEnv, am, assetPath,
                acceleratorValues,
                weightKeyValues,
                weightValues,
                cacheKeys,
                cacheValues,
                htpKeys,
                configVals);

        // Only an environment created above is flagged as owned, so a caller's environment is
        // handed over with false.
        boolean ownerEnvironment = environment == null;
        return new CompiledModel(modelPtr, environment2, ownerEnvironment);
    }

    /**
     * The helper is tried first; a NoSuchMethodError disables it for all later calls, and this
     * call falls through to View.getAlpha.
     */
    public float getViewAlpha(View view) {
        if (useAlphaApi) {
            try {
                return ViewAlphaHelper.getAlpha(view);
            } catch (NoSuchMethodError m) {
                useAlphaApi = false;
            }
        }
        return view.getAlpha();
    }

    public void setViewAlpha(View view, float alpha) {
        if (useAlphaApi) {
            try {
                // The return after a successful helper call keeps the alpha from being set a
                // second time by the View fallback.
                ViewAlphaHelper.setAlpha(view, alpha);
                return;
            } catch (NoSuchMethodError m) {
                useAlphaApi = false;
            }
        }
        view.setAlpha(alpha);
    }
}
