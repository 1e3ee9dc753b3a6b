/*
 * Gathers many small interface implementations into one class whose instances differ only by kind,
 * plus static helpers. Only toString and resolveFlag branch on kind; every other instance method
 * behaves the same for all kinds. Protocol lists flow from protocolNames into encodeProtocolNames,
 * which writes each surviving name with a length prefix into a byte buffer. The two layout methods
 * hand sizes and positions to ArrangeHelper.arrange and differ only in its last flag. get builds
 * per-priority scheduler settings, registerEncoders fills an encoder builder, and startCleaner
 * launches a daemon thread over a shared reference queue.
 */
package unnamed;

// Library code that R8 had merged into one class with the app's image release (kind 9, now in
// ImageHolderReleaser): protocol lists, flag holders, layout arrangements, resource lookups. It uses classes
// that exist nowhere in the tree, so this file is left out of the build.

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.EOFException;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ValueTagLibrary
        implements HorizontalArranger, VerticalArranger, ComponentCreator, IndexResolver,
        ReleaseHandler, BundleHandler, FlagSupplier, ValueProvider, ValueConstructor, ModuleSelectionPolicy {
        
    /**
     * Built once when the class initialises, one releaser for each listed kind number; kinds
     * between them, such as 5 to 14, have no constant here.
     */
    public static final ImageHolderReleaser ONE = new ImageHolderReleaser(1);
    public static final ImageHolderReleaser TWO = new ImageHolderReleaser(2);
    public static final ImageHolderReleaser THREE = new ImageHolderReleaser(3);
    public static final ImageHolderReleaser FOUR = new ImageHolderReleaser(4);
    public static final ImageHolderReleaser FIFTEEN = new ImageHolderReleaser(15);
    public static final ImageHolderReleaser SIXTEEN = new ImageHolderReleaser(16);
    public static final ImageHolderReleaser SEVENTEEN = new ImageHolderReleaser(17);
    public static final ImageHolderReleaser NINETEEN = new ImageHolderReleaser(19);
    public static final ImageHolderReleaser TWENTY = new ImageHolderReleaser(20);
    /**
     * Returns the toString names of the protocols in list order, leaving out HTTP_1_0. A null list
     * throws NullPointerException from getClass, and an element that is not a Protocol throws
     * ClassCastException at the cast.
     */
    public static ArrayList protocolNames(List list) {
        Iterable iterable;

        list.getClass();
        iterable = (Iterable)list;
        // Two passes: the first copies every element except HTTP_1_0 into filtered, keeping order,
        // and the second maps each kept Protocol to its toString. For a three-element list holding
        // one HTTP_1_0, names ends with two strings.
        ArrayList filtered = new ArrayList();

        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if ((Protocol)obj != Protocol.HTTP_1_0) {
                filtered.add(obj);
            }
        }
        int size = filtered.size();
        // Initial capacity is whatever CollectionUtils2.capacityFor returns for the filtered list
        // and 10; it affects only allocation, not the contents.
        ArrayList names = new ArrayList(CollectionUtils2.capacityFor(filtered, 10));

        int i = 0;
        // size is read once before the loop, and filtered is not changed inside it, so indexes 0
        // to size-1 stay valid.
        while (i < size) {
            names.add(((Protocol)filtered.get(i)).toString());
            i++;
        }
        return names;
    }
    /**
     * Writes each name from protocolNames as a length prefix followed by the name, in list order,
     * and returns the buffer's bytes. For names "ab" and "xyz" the calls are writeInt(2),
     * writeString("ab"), writeInt(3), writeString("xyz"). The prefix is String.length(), a count
     * of UTF-16 chars.
     */
    public static byte[] encodeProtocolNames(List list) throws EOFException {
        // A null list fails here with NullPointerException, before any buffer is created.
        list.getClass();
        ByteBuffer2 buffer = new ByteBuffer2();
        ArrayList names = protocolNames(list);
        int size = names.size();
        
        int i = 0;
        while(i < size) {
            String name = (String)names.get(i);
           
            buffer.writeInt(name.length());
            buffer.writeString(name);
            i++;
        }

        // The returned bytes come from toByteArray given the buffer's own data field.
        return buffer.toByteArray(buffer.data);
    }
    /**
     * Calling equals on the literal means a missing java.vm.name property, for which
     * System.getProperty returns null, gives false instead of throwing; only the exact,
     * case-sensitive value Dalvik counts.
     */
    public static boolean isDalvik() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }




    /**
     * Chosen at construction and never changed; toString reads it for kind 5, and resolveFlag for
     * 15, 16, 17, 19 and every other kind.
     */
    public final int kind;
    public ValueTagLibrary(int i){
        this.kind = i;
    }


    /**
     * The saved Bundle is not read. Level 3 is Log.DEBUG, so the message is written only when
     * debug logging is enabled for the FirebaseCrashlytics tag; nothing else changes.
     */
    @Override
    public  void restoreState(Bundle prev) {
        boolean isCrashlytics = Log.isLoggable("FirebaseCrashlytics",3);
        if (isCrashlytics) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
        }
    }

    /**
     * A new LinkedHashMap on every call, so callers never share one instance and iteration follows
     * insertion order.
     */
    @Override
    public Object getValue(){
        return new LinkedHashMap();
    }
    /**
     * The same 0.0f for every kind and every call.
     */
    @Override
    public float getDefaultValue(){
        return 0.0f;
    }
    /**
     * Creates the cleaner state, then adds to its refs set one CleanupRef that holds the state,
     * its queue, that same set and a BackgroundTask2 of kind 5. A thread named MlKitCleaner then
     * runs DelayedTask3 over the same queue and set, and the state is returned while that thread
     * keeps running.
     */
    @Override
    public Object startCleaner(SyncStore req){
        CleanerState cleaner = new CleanerState();
        BackgroundTask2 bgTask = new BackgroundTask2(5);

        ReferenceQueue queue = cleaner.queue;
        Set refs = cleaner.refs;

        refs.add(new CleanupRef(cleaner,queue,refs,bgTask));
        Runnable worker = new DelayedTask3(22,queue,refs);
        Thread th = new Thread(worker,"MlKitCleaner");

        // Marked daemon before start, so this thread alone does not keep the JVM alive; setDaemon
        // after start would throw IllegalThreadStateException.
        th.setDaemon(true);
        th.start();
        
        return cleaner;
    }
    /**
     * Identity mapping: the index comes back unchanged and the name plays no part.
     */
    @Override
    public int resolve(int idx,String name){
        return idx;
    }
    @Override
    public void arrangeHorizontal(DensityScope density,int mainExtent,int[] sizeValues,LayoutDirection dir,int[] posValues) {
        // Only LayoutDirection.Ltr passes false as the last argument to ArrangeHelper.arrange; any
        // other direction passes true. sizeValues and posValues are handed over as given, and the
        // density scope is not consulted.
        if (dir == LayoutDirection.Ltr) {
            ArrangeHelper.arrange(mainExtent,sizeValues,posValues,false);
        } else{
            ArrangeHelper.arrange(mainExtent,sizeValues,posValues,true);
        }
    }
    /**
     * Adds one class-to-encoder pair per call, 200 calls in all, in the fixed order written. Most
     * keys are EventModel classes, but some are other app classes such as CloudColorizeClient and
     * FrameAdapter; each value is a singleton field of its encoder class.
     */
    public void registerEncoders(EncoderBuilder builder){
        builder.add(EventModel1.class,EventEncoder1.INSTANCE);
        builder.add(EventModel2.class,EventEncoder2.INSTANCE);
        builder.add(EventModel3.class,EventEncoder3.INSTANCE);
        builder.add(EventModel4.class,EventEncoder4.INSTANCE);
        builder.add(EventModel5.class,EventEncoder5.INSTANCE);
        builder.add(EventModel6.class,EventEncoder6.INSTANCE);
        builder.add(EventModel7.class,EventEncoder7.INSTANCE);
        builder.add(EventModel8.class,EventEncoder8.INSTANCE);
        builder.add(EventModel9.class,EventEncoder9.INSTANCE);
        builder.add(EventModel10.class,EventEncoder10.INSTANCE);
        builder.add(EventModel11.class,EventEncoder11.INSTANCE);
        builder.add(CloudColorizeClient.class,ProtoEventRegistrar.INSTANCE);
        builder.add(EventModel13.class,EventEncoder13.INSTANCE);
        builder.add(EventModel14.class,EventEncoder14.INSTANCE);
        builder.add(EventModel15.class,EventEncoder15.INSTANCE);
        builder.add(EventModel16.class,EventEncoder16.INSTANCE);
        builder.add(EventModel17.class,EventEncoder17.INSTANCE);
        builder.add(EventModel18.class,EventEncoder18.INSTANCE);
        builder.add(EventModel19.class,EventEncoder19.INSTANCE);
        builder.add(EventModel20.class,EventEncoder20.INSTANCE);
        builder.add(EventModel21.class,EventEncoder21.INSTANCE);
        builder.add(EventModel22.class,EventEncoder22.INSTANCE);
        builder.add(FrameAdapter.class,EventEncoder23.INSTANCE);
        builder.add(EventModel24.class,EventEncoder24.INSTANCE);
        builder.add(EventModel25.class,EventEncoder25.INSTANCE);
        builder.add(EventModel26.class,ExtensionRegistrar.INSTANCE);
        builder.add(EventModel27.class,EventEncoder27.INSTANCE);
        builder.add(EventModel28.class,EventEncoder28.INSTANCE);
        builder.add(EventModel29.class,EventEncoder29.INSTANCE);
        builder.add(EventModel30.class,EventEncoder30.INSTANCE);
        builder.add(EventModel31.class,EventEncoder31.INSTANCE);
        builder.add(EventModel32.class,EventEncoder32.INSTANCE);
        builder.add(EventModel33.class,EventEncoder33.INSTANCE);
        builder.add(EventModel34.class,EventEncoder34.INSTANCE);
        builder.add(EventModel35.class,EventEncoder35.INSTANCE);
        builder.add(EventModel36.class,EventEncoder36.INSTANCE);
        builder.add(Logger3.class,EventEncoder37.INSTANCE);
        builder.add(EventModel38.class,EventEncoder38.INSTANCE);
        builder.add(SavedStateSupport.class,EventEncoder39.INSTANCE);
        builder.add(EventModel40.class,EventEncoder40.INSTANCE);
        builder.add(EventModel41.class,EventEncoder41.INSTANCE);
        builder.add(EventModel42.class,EventEncoder42.INSTANCE);
        builder.add(EventModel43.class,EventEncoder43.INSTANCE);
        builder.add(EventModel44.class,EventEncoder44.INSTANCE);
        builder.add(EventModel45.class,EventEncoder45.INSTANCE);
        builder.add(NodeUtil.class,EventEncoder46.INSTANCE);
        builder.add(EventModel47.class,EventEncoder47.INSTANCE);
        builder.add(EventModel48.class,EventEncoder48.INSTANCE);
        builder.add(EventModel49.class,EventEncoder49.INSTANCE);
        builder.add(EventModel50.class,EventEncoder50.INSTANCE);
        builder.add(EventModel51.class,EventEncoder51.INSTANCE);
        builder.add(EventModel52.class,ModuleRegistrar.INSTANCE);
        builder.add(EventModel53.class,EventEncoder53.INSTANCE);
        builder.add(EventModel54.class,EventEncoder54.INSTANCE);
        builder.add(EventModel55.class,ClassRegistry.INSTANCE);
        builder.add(EventModel56.class,EventEncoder56.INSTANCE);
        builder.add(EventModel57.class,EventEncoder57.INSTANCE);
        builder.add(EventModel58.class,EventEncoder58.INSTANCE);
        builder.add(EventModel59.class,EventEncoder59.INSTANCE);
        builder.add(EventModel60.class,EventEncoder60.INSTANCE);
        builder.add(EventModel61.class,SerializerRegistrar.INSTANCE);
        builder.add(EventModel62.class,EventEncoder62.INSTANCE);
        builder.add(EventModel63.class,EventEncoder63.INSTANCE);
        builder.add(EventModel64.class,EventEncoder64.INSTANCE);
        builder.add(EventModel65.class,EventEncoder65.INSTANCE);
        builder.add(EventModel66.class,EventEncoder66.INSTANCE);
        builder.add(EventModel67.class,EventEncoder67.INSTANCE);
        builder.add(EventModel68.class,EventEncoder68.INSTANCE);
        builder.add(EventModel69.class,EventEncoder69.INSTANCE);
        builder.add(AuthOptions.class,EventEncoder70.INSTANCE);
        builder.add(EventModel71.class,EventEncoder71.INSTANCE);
        builder.add(EventModel72.class,EventEncoder72.INSTANCE);
        builder.add(EventModel73.class,EventEncoder73.INSTANCE);
        builder.add(EventModel74.class,EventEncoder74.INSTANCE);
        builder.add(EventModel75.class,EventEncoder75.INSTANCE);
        builder.add(ComposeFloatUtils.class,EventEncoder76.INSTANCE);
        builder.add(EventModel77.class,EventEncoder77.INSTANCE);
        builder.add(EventModel78.class,EventEncoder78.INSTANCE);
        builder.add(EventModel79.class,EventEncoder79.INSTANCE);
        builder.add(EventModel80.class,EventEncoder80.INSTANCE);
        builder.add(EventModel81.class,EventEncoder81.INSTANCE);
        builder.add(EventModel82.class,EventEncoder82.INSTANCE);
        builder.add(EventModel83.class,EventEncoder83.INSTANCE);
        builder.add(EventModel84.class,EventEncoder84.INSTANCE);
        builder.add(EventModel85.class,EventEncoder85.INSTANCE);
        builder.add(EventModel86.class,EventEncoder86.INSTANCE);
        builder.add(EventModel87.class,EventEncoderConfig.INSTANCE);
        builder.add(EventModel88.class,EventEncoder88.INSTANCE);
        builder.add(EventModel89.class,EventEncoder89.INSTANCE);
        builder.add(EventModel90.class,EventEncoder90.INSTANCE);
        builder.add(EventModel91.class,EventEncoder91.INSTANCE);
        builder.add(EventModel92.class,EventEncoder92.INSTANCE);
        builder.add(EventModel93.class,EventEncoder93.INSTANCE);
        builder.add(EventModel94.class,EventEncoder94.INSTANCE);
        builder.add(TextButtonContent.class,EventEncoder95.INSTANCE);
        builder.add(EventModel96.class,EventEncoder96.INSTANCE);
        builder.add(EventModel97.class,EventEncoder97.INSTANCE);
        builder.add(EventModel98.class,EventEncoder98.INSTANCE);
        builder.add(EventModel99.class,EventEncoder99.INSTANCE);
        builder.add(EventModel100.class,EventEncoder100.INSTANCE);
        builder.add(EventModel101.class,ConfigRegistrar.INSTANCE);
        builder.add(EventModel102.class,ConfigEncoder.INSTANCE);
        builder.add(EventModel103.class,TypeRegistrar.INSTANCE);
        builder.add(EventModel104.class,EventEncoder104.INSTANCE);
        builder.add(EventModel105.class,EventEncoder105.INSTANCE);
        builder.add(EventModel106.class,EventEncoder106.INSTANCE);
        builder.add(EventModel107.class,EventEncoder107.INSTANCE);
        builder.add(EventModel108.class,EventEncoder108.INSTANCE);
        builder.add(EventModel109.class,EncoderStub.INSTANCE);
        builder.add(EventModel110.class,EventEncoder110.INSTANCE);
        builder.add(EventModel111.class,EventEncoder111.INSTANCE);
        builder.add(EventModel112.class,EventEncoder112.INSTANCE);
        builder.add(GoogleSignInClients.class,EventEncoder113.INSTANCE);
        builder.add(EventModel114.class,EventEncoder114.INSTANCE);
        builder.add(EventModel115.class,EventEncoder115.INSTANCE);
        builder.add(RectFactory.class,EventEncoder116.INSTANCE);
        builder.add(AuthFeatures.class,EventEncoder117.INSTANCE);
        builder.add(EventModel118.class,EventEncoder118.INSTANCE);
        builder.add(EventModel119.class,EventEncoder119.INSTANCE);
        builder.add(EventModel120.class,EventEncoder120.INSTANCE);
        builder.add(EventModel121.class,EventEncoder121.INSTANCE);
        builder.add(EventModel122.class,EventEncoder122.INSTANCE);
        builder.add(EventModel123.class,EventEncoder123.INSTANCE);
        builder.add(RectCodec.class,EventEncoder124.INSTANCE);
        builder.add(EventModel125.class,EventEncoder125.INSTANCE);
        builder.add(EventModel126.class,EventEncoder126.INSTANCE);
        builder.add(EventModel127.class,EventEncoder127.INSTANCE);
        builder.add(EventModel128.class,EventEncoder128.INSTANCE);
        builder.add(EventModel129.class,EventEncoder129.INSTANCE);
        builder.add(EventModel130.class,EventEncoder130.INSTANCE);
        builder.add(EventModel131.class,EventEncoder131.INSTANCE);
        builder.add(EventModel132.class,EventEncoder132.INSTANCE);
        builder.add(EventModel133.class,ConfigRegistrar4.INSTANCE);
        builder.add(SchemaKind.class,EventEncoder134.INSTANCE);
        builder.add(EventModel135.class,EventEncoder135.instance);

        builder.add(EventModel136.class,EventEncoder136.INSTANCE);
        builder.add(EventModel137.class,NullSafeConsumer.INSTANCE);
        builder.add(EventModel138.class,EventEncoder138.INSTANCE);
        builder.add(EventModel139.class,EventEncoder139.INSTANCE);
        builder.add(EventModel140.class,EventEncoder140.INSTANCE);
        builder.add(EventModel141.class,EventEncoder141.INSTANCE);
        builder.add(EventModel142.class,EventEncoder142.INSTANCE);
        builder.add(EventModel143.class,EventEncoder143.INSTANCE);
        builder.add(EventModel144.class,EventEncoder144.INSTANCE);
        builder.add(EventModel145.class,EventEncoder145.INSTANCE);
        builder.add(EventModel146.class,EventEncoder146.INSTANCE);
        builder.add(EventModel147.class,EventEncoder147.INSTANCE);
        builder.add(EventModel148.class,EventEncoder148.INSTANCE);
        builder.add(EventModel149.class,EventEncoder149.INSTANCE);
        builder.add(EventModel150.class,EventEncoder150.INSTANCE);
        builder.add(EventModel151.class,EventEncoder151.INSTANCE);
        builder.add(EventModel152.class,EventEncoder152.INSTANCE);
        builder.add(EventModel153.class,EventEncoder153.INSTANCE);
        builder.add(EventModel154.class,EventEncoder154.INSTANCE);
        builder.add(EventModel155.class,EventEncoder155.INSTANCE);
        builder.add(EventModel156.class,EventEncoder156.INSTANCE);
        builder.add(EventModel157.class,EventEncoder157.INSTANCE);
        builder.add(SearchIcons.class,EventEncoder158.INSTANCE);
        builder.add(EventModel159.class,EventEncoder159.INSTANCE);
        builder.add(EventModel160.class,EventEncoder160.INSTANCE);
        builder.add(EventModel161.class,EventEncoder161.INSTANCE);
        builder.add(EventModel162.class,EventEncoder162.INSTANCE);
        builder.add(EventModel163.class,EncoderRegistrar3.INSTANCE);

        builder.add(EventModel164.class,EventEncoder164.INSTANCE);
        builder.add(EventModel165.class,EventEncoder165.INSTANCE);
        builder.add(EventModel166.class,EventEncoder166.INSTANCE);
        builder.add(EventModel167.class,EventEncoder167.INSTANCE);
        builder.add(EventModel168.class,EventEncoder168.INSTANCE);
        builder.add(EventModel169.class,EventEncoder169.INSTANCE);
        builder.add(EventModel170.class,ProtoSchemaRegistrar.INSTANCE);
        builder.add(EventModel171.class,EventEncoder171.INSTANCE);
        builder.add(EventModel172.class,EventEncoder172.INSTANCE);
        builder.add(SharePhotosHelper.class,EventEncoder173.INSTANCE);
        builder.add(EventModel174.class,EventEncoder174.INSTANCE);
        builder.add(EventModel175.class,EventEncoder175.INSTANCE);
        builder.add(EventModel176.class,DoubleConfigEncoder.INSTANCE);
        builder.add(EventModel177.class,EventEncoder177.INSTANCE);
        builder.add(EventModel178.class,EventEncoder178.INSTANCE);
        builder.add(EventModel179.class,EventEncoder179.INSTANCE);
        builder.add(MathUtil.class,EventEncoder180.INSTANCE);
        builder.add(EventModel181.class,EventEncoder181.INSTANCE);
        builder.add(EventModel182.class,EventEncoder182.INSTANCE);
        builder.add(EventModel183.class,EventEncoder183.INSTANCE);
        builder.add(EventModel184.class,TripleConfigEncoder.INSTANCE);
        builder.add(EventModel185.class,EventEncoder185.INSTANCE);
        builder.add(ItemChangeCheck.class,ConfigRegistrar3.INSTANCE);
        builder.add(EventModel187.class,EventEncoder187.INSTANCE);
        builder.add(EventModel188.class,EncoderRegistrar.INSTANCE);
        builder.add(EventModel189.class,ConverterRegistry.INSTANCE);
        builder.add(EventModel190.class,EventEncoder190.INSTANCE);
        builder.add(EventModel191.class,EventEncoder191.INSTANCE);
        builder.add(EventModel192.class,EventEncoder192.INSTANCE);
        builder.add(EventModel193.class,EventEncoder193.INSTANCE);
        builder.add(EventModel194.class,EventEncoder194.INSTANCE);
        builder.add(EventModel195.class,EventEncoder195.INSTANCE);
        builder.add(EventModel196.class,ProtoRegistrar.INSTANCE);
        builder.add(EventModel197.class,EventEncoder197.INSTANCE);
        builder.add(EventModel198.class,EventEncoder198.INSTANCE);
        builder.add(EventModel199.class,EventEncoder199.INSTANCE);
        builder.add(EventModel200.class,EventEncoder200.INSTANCE);
    }
    /**
     * Builds scheduler settings from a ClockSource of kind 14 and a map giving Priority.DEFAULT,
     * Priority.HIGHEST and Priority.VERY_LOW one ConfigValue each. Their leading numbers are 30000
     * and 86400000, 1000 and 86400000, then 86400000 twice; only VERY_LOW carries a flag,
     * DEVICE_IDLE.
     */
    @Override
    public Object get(){
        ClockSource clock = new ClockSource(14);
        Map map = new HashMap();

        Priority priority = Priority.DEFAULT;
        Set flags = Collections.emptySet();
        // Every flag set is checked before it goes into the map; a null set reports Null flags
        // through ThrowHelpers.error, and the method returns null instead of settings.
        if (flags != null) {
            map.put(priority, new ConfigValue(30000,86400000,flags));
            Priority priority2 = Priority.HIGHEST;
            Set bigFlags = Collections.emptySet();
            if (bigFlags != null) {
                map.put(priority2, new ConfigValue(1000,86400000,bigFlags));
                Priority priority3 = Priority.VERY_LOW;
                if (bigFlags != null) {
                    SchedulerFlag[] flgs = new SchedulerFlag[1];
                    flgs[0] = SchedulerFlag.DEVICE_IDLE;

                    // The single DEVICE_IDLE flag is wrapped in an unmodifiable view of a HashSet,
                    // so the settings cannot be changed through this set.
                    Set set = Collections.unmodifiableSet(new HashSet(Arrays.asList(flgs)));
                    if (set != null) {
                        map.put(priority3, new ConfigValue(86400000,86400000, set));
                        // The map holds three priorities, so settings are built only if Priority
                        // declares at most three constants; with four, 3 >= 4 fails,
                        // ThrowHelpers.warn is called and null is returned, so callers must handle
                        // a null result.
                        if (!(map.keySet().size() >= Priority.values().length)) {
                            ThrowHelpers.warn("Not all priorities have been configured");
                            return null;
                        }
                        Map compensations = new HashMap();
                        return new SchedulerSettings(clock,map);
                    }
                    ThrowHelpers.error("Null flags");
                    return null;
                }
                ThrowHelpers.error("Null flags");
                return null;
            } else{
                ThrowHelpers.error("Null flags");
                return null;
            }
            
        }
        ThrowHelpers.error("Null flags");
        return null;
    }
    

    /**
     * Only ImageHolder instances are released; a null argument or any other type fails the
     * instanceof test and is left alone without error.
     */
    @Override
    public void closeIfCloseable(Object obj) {
        if (obj instanceof ImageHolder) {
            ((ImageHolder) obj).release();
        }
    }
    /**
     * Always passes false as the last argument, whatever the layout direction, unlike
     * arrangeHorizontal, which passes true for every direction other than Ltr.
     */
    @Override
    public void arrangeStart(DensityScope density, int mainExtent, int[] sizeValues, int[] posValues) {
        ArrangeHelper.arrange(mainExtent, sizeValues, posValues, false);
    }
    /**
     * Looks the name up with findIdentifier first; a nonzero id sets resultKind to -1 and skips
     * the second lookup. Otherwise findIdentifierIn runs with true, and a nonzero id there sets
     * resultKind to 1. If the first lookup gives 0 and the second 42, the result holds primaryId
     * 0, fallbackId 42 and resultKind 1; if both give 0, resultKind keeps the value DateSelection
     * starts with.
     */
    @Override
    public DateSelection resolveIdentifier(Context ctx, String name, ResourceLookup rc) {
        DateSelection mResult = new DateSelection();
        mResult.primaryId = rc.findIdentifier(ctx,name);
        if (mResult.primaryId != 0) {
            mResult.resultKind = -1;
        }else{
            mResult.fallbackId = rc.findIdentifierIn(ctx,name,true);
            if (mResult.fallbackId != 0) {
                mResult.resultKind = 1;
            }
        }
        return mResult;
    }
    /**
     * Only kind 5 has its own text; every other kind falls back to Object.toString, the class name
     * followed by @ and the hash code in hex.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 5:return "Arrangement#Center";
        }
        return super.toString();
    }
    /**
     * Each case first touches FlagRegistry.FLAGS and its holder's supplier or delegate instance,
     * keeping none of their values, then returns the value read from that kind's flag. Kinds 15,
     * 19 and every unlisted kind give a Boolean, 16 an Integer and 17 a Long.
     */
    @Override
    public Object resolveFlag() {
        switch (this.kind) {
            case 15: {
                List flags = FlagRegistry.FLAGS;
                BooleanFlagHolder.SUPPLIER.get();
                return (Boolean) BooleanFlagValues.FLAG.read();
            }
            case 16: {
                List flags = FlagRegistry.FLAGS;
                NumericFlagHolder.SUPPLIER.get();
                // The stored Long is narrowed to int by a plain cast, so out-of-range values wrap:
                // 5000000000 becomes 705032704. A null read throws NullPointerException at
                // longValue, while the Boolean and Long casts in the other cases let null through.
                return (int) ((Long) NumericFlagValues.INT_FLAG.read()).longValue();
            }
            case 17: {
                List flags = FlagRegistry.FLAGS;
                NumericFlagHolder.SUPPLIER.get();
                return (Long) NumericFlagValues.LONG_FLAG.read();
            }
            case 19: {
                List flags = FlagRegistry.FLAGS;
                // The delegate instance is cast to SecondaryFlagValues; an instance of another
                // type throws ClassCastException here, before the flag is read.
                SecondaryFlagValues values = (SecondaryFlagValues) SecondaryFlagHolder.SUPPLIER.delegate.instance;
                return (Boolean) SecondaryFlagValues.FLAG.read();
            }
            default: {
                List flags = FlagRegistry.FLAGS;
                // Same pattern as kind 19, through FallbackFlagHolder; this branch serves every
                // kind other than 15, 16, 17 and 19.
                FallbackFlagValues values = (FallbackFlagValues) FallbackFlagHolder.SUPPLIER.delegate.instance;
                return (Boolean) FallbackFlagValues.FLAG.read();
            }
        }
    }
}
