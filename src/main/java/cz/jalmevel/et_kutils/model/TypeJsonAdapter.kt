package cz.jalmevel.et_kutils.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/** Found by Moshi through Type's @JsonClass; unknown question types become Type.OTHER instead of failing. */
class TypeJsonAdapter : JsonAdapter<Type>() {

    override fun fromJson(reader: JsonReader): Type? =
        if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else Type.fromJson(reader.nextString())

    override fun toJson(writer: JsonWriter, value: Type?) {
        writer.value(value?.json)
    }
}
