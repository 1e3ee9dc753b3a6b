/*
 * Builds a DataStore for one file name and keeps it in dataStore, then applies edits through
 * updateData. The constructor assembles a serializer and a migrations factory from HolderFunction
 * instances and a scope on the IO dispatcher. It passes these to a StoreDelegate, which builds the
 * store under its lock the first time its instance is empty. updateData runs an UpdateTask
 * synchronously on the calling thread.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public final class DataStoreHolder {
    /**
     * Holds one property reference describing the Context-taking dataStore getter; the constructor
     * reads element 0.
     */
    public static final DelegatedProperty[] delegates;
    public final String fileName;
    public final StoreHandle dataStore;
    public final ThreadLocal threadLocal;

    static {
        delegates = new DelegatedProperty[]{
                new DelegateReference(ReferenceBase.NO_RECEIVER, DataStoreHolder.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0)
        };
    }

    public DataStoreHolder(Context context, String fileName) {
        this.fileName = fileName;
        this.threadLocal = new ThreadLocal();

        HolderFunction produceFile = new HolderFunction(this, 0);
        FunctionAdapter serializer = new FunctionAdapter(24, produceFile);
        HolderFunction migrationsFactory = new HolderFunction(this, 1);

        TaskDispatcher ioDispatcher = DispatcherSet.io;
        DefaultIoDispatcher dispatcher = DefaultIoDispatcher.INSTANCE;
        JobHandle job = JobFactory.create();
        // Store work runs in a scope made from the IO dispatcher plus a newly created job.
        TaskScope scope = ScopeFactory.create(ContextCombiner.plus(dispatcher, job));

        StoreDelegate store = new StoreDelegate(fileName, serializer, migrationsFactory, scope);
        DelegatedProperty delegate = delegates[0];

        StoreHandle cached = (StoreHandle) store.instance;
        if (cached == null) {
            // The instance is read again inside the lock, so only one thread builds and publishes
            // the store.
            synchronized (store.lock) {
                cached = (StoreHandle) store.instance;
                if (cached == null) {
                    // The application context is used rather than the passed context.
                    Context applicationContext = context.getApplicationContext();

                    // The migrations factory is called with the application context, and its list
                    // is wrapped in a single MigrationLambda at the listOf call.
                    List list = (List) migrationsFactory.invoke(applicationContext);
                    StoreLambda initializer = new StoreLambda(22, applicationContext, store);
                    Object defaults = StorageFactory.DEFAULT;
                    ReadSource ioScope = ReadSource.INSTANCE;
                    CodecDefaults mainScope = CodecDefaults.INSTANCE;
                    FileProducer corruptionHandler = new FileProducer(0, initializer);
                    // Storage uses ReadSource and CodecDefaults, with a FileProducer around the
                    // initializer that gets the application context and this delegate.
                    StorageFactory factory = new StorageFactory(ioScope, mainScope, corruptionHandler);

                    List migrations = ListUtils.listOf(new MigrationLambda(list, null, 20));

                    StoreEngine storage = new StoreEngine(factory, migrations, serializer, scope);
                    StoreHandle flow = new StoreHandle(storage);
                    // The engine is wrapped in a StoreHandle, and that handle is wrapped again
                    // before being cached on the delegate.
                    store.instance = new StoreHandle(flow);

                }
                cached = (StoreHandle) store.instance;
            }
        }
        this.dataStore = cached;
    }

    public final void updateData(UpdateFunction newData) {
        UpdateTask region = new UpdateTask(this, newData, null, 2);
        // Blocking.run executes UpdateTask with an empty context; the result is cast to
        // PreferencesData but never read, so only the update's side effect matters.
        PreferencesData result = (PreferencesData) Blocking.run(EmptyContext.INSTANCE, region);
    }
}
