/*
 * Supplies Retrofit converters: both directions null-check their arguments and look up a schema
 * for the requested type from the settings' format module, then wrap it, with the body format in
 * RequestBodyEncoder for requests, or with the settings alone in FieldBinding for responses.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter factory that looks up a serializer for each requested type.
 */
public final class JsonConverterFactory extends Converter.Factory {

    public final BodyFormat gson;
    public final ConverterSettings settings;

    public JsonConverterFactory(BodyFormat gson, ConverterSettings settings) {
        this.gson = gson;
        this.settings = settings;
    }

    @Override
    public Converter requestBodyConverter(
            Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            Retrofit retrofit) {
      // The getClass calls throw NullPointerException on a null argument before any lookup
      // happens.
      type.getClass();
      parameterAnnotations.getClass();
      methodAnnotations.getClass();
      retrofit.getClass();

      // The format is cast to SerialFormat, so any other format type throws ClassCastException
      // here.
      ConverterSettings components = this.settings;
      SchemaRegistry2 schema = SerializerLookup.forType(((SerialFormat) components.format).module, type);
      return new RequestBodyEncoder(this.gson, schema, components);
    }

    @Override
    public Converter responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        type.getClass();
      annotations.getClass();
      retrofit.getClass();

      ConverterSettings components = this.settings;
      SchemaRegistry2 schema = SerializerLookup.forType(((SerialFormat) components.format).module, type);
      return new FieldBinding(schema, components);
    }
}
