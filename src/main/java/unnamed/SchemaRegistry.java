/*
 * Builds and caches one ProtoSchema per message class. getSchema returns a cached entry when there
 * is one. Otherwise it checks the class type, fetches message info through messageInfoFactory and
 * picks a schema from the lite or full split and the info flags, then publishes it with
 * putIfAbsent. DEFAULT is a shared instance, and the cache is a ConcurrentHashMap so several
 * threads can call getSchema.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

public final class SchemaRegistry {
    public static final SchemaRegistry DEFAULT = new SchemaRegistry();
    public final ConcurrentHashMap cache = new ConcurrentHashMap();
    public final FactoryHolder messageInfoFactory = new FactoryHolder(1);

    public final ProtoSchema getSchema(Class messageType) {
        ProtoSchema fullSchema;
        Charset charset = ProtoCharsets.UTF8;
        // A null class skips everything and reaches nullArgument at the end; the return of null
        // runs only if that helper returns normally.
        if (messageType != null) {
            ConcurrentHashMap concurrentHashMap = this.cache;
            ProtoSchema cachedSchema = (ProtoSchema) concurrentHashMap.get(messageType);
            if (cachedSchema != null) {
                return cachedSchema;
            }
            FactoryHolder factoryHolder = this.messageInfoFactory;
            factoryHolder.getClass();
            Class generatedMessageClass = SchemaSupport.generatedMessageClass;
            // A class is rejected when it is not a LiteMessage and a generated message class is
            // set that it does not extend; when generatedMessageClass is null, every class passes.
            if (!LiteMessage.class.isAssignableFrom(messageType) && generatedMessageClass != null && !generatedMessageClass.isAssignableFrom(messageType)) {
                ThrowHelpers.illegalArgument("Message classes must extend GeneratedMessage or GeneratedMessageLite");
                return null;
            }
            MessageInfoData messageInfo = ((MessageInfoSource) factoryHolder.value).messageInfoFor(messageType);
            // Flag bit 2 selects the message-set schema
            if (((messageInfo.flags & 2) == 2 ? 1 : 0) != 0) {
                if (LiteMessage.class.isAssignableFrom(messageType)) {
                    fullSchema = new MessageSetProtoSchema(SchemaSupport.liteUnknownFieldSchema, ExtensionHandlers.lite, messageInfo.defaultInstance);
                } else {
                    UnknownFieldsHandler unknownFieldsHandler = SchemaSupport.fullUnknownFieldSchema;
                    ExtensionHandler extensionHandler = ExtensionHandlers.full;
                    if (extensionHandler == null) {
                        ThrowHelpers.illegalState("Protobuf runtime is not correctly loaded.");
                        return null;
                    }
                    fullSchema = new MessageSetProtoSchema(unknownFieldsHandler, extensionHandler, messageInfo.defaultInstance);
                }
            } else if (LiteMessage.class.isAssignableFrom(messageType)) {
                int instanceMode = NewInstanceHandlers.mode;
                int mapMode = MapFieldHandlers.mode;
                fullSchema = ProtoMessageSchema.create(messageInfo, ListFieldHandlers.lite, SchemaSupport.liteUnknownFieldSchema);
            } else if ((messageInfo.flags & 1) != 0) {
                // Flag bit 1 needs the full extension support at runtime
                int instanceMode = NewInstanceHandlers.mode;
                if (ExtensionHandlers.full == null) {
                    ThrowHelpers.illegalState("Protobuf runtime is not correctly loaded.");
                    return null;
                }
                int mapMode = MapFieldHandlers.mode;
                fullSchema = ProtoMessageSchema.create(messageInfo, ListFieldHandlers.full, SchemaSupport.fullUnknownFieldSchema);
            } else {
                int instanceMode = NewInstanceHandlers.mode;
                int mapMode = MapFieldHandlers.mode;
                fullSchema = ProtoMessageSchema.create(messageInfo, ListFieldHandlers.full, SchemaSupport.fullUnknownFieldSchema);
            }
            // When another thread stored a schema first, its schema is returned and the one built
            // here is dropped, so all callers share one instance per class.
            ProtoSchema existingSchema = (ProtoSchema) concurrentHashMap.putIfAbsent(messageType, fullSchema);
            if (existingSchema == null) {
                return fullSchema;
            }
            return existingSchema;
        }
        ThrowHelpers.nullArgument("messageType");
        return null;
    }
}
