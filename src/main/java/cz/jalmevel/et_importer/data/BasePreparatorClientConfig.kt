/*
 * Builds the importer's network stack in three lazy layers: httpClient, then tikXml, then
 * retrofit. tikXml uses httpClient in its StringPath converter, and retrofit uses both, so the
 * first access to retrofit builds the whole chain. Subclasses can override a lazy property to
 * replace a layer, and every later layer picks up the replacement. They can also override the
 * intercept hooks, which run after the defaults are set and before build.
 */
package cz.jalmevel.et_importer.data

import com.tickaroo.tikxml.TikXml
import com.tickaroo.tikxml.converter.htmlescape.HtmlEscapeStringConverter
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory
import cz.jalmevel.et_importer.data.type.StringPath
import cz.jalmevel.et_importer.data.typeconverterxml.BooleanConverter
import cz.jalmevel.et_importer.data.typeconverterxml.DateTypeConverter
import cz.jalmevel.et_importer.data.typeconverterxml.FloatConverter
import cz.jalmevel.et_importer.data.typeconverterxml.IntConverter
import cz.jalmevel.et_importer.data.typeconverterxml.LongConverter
import cz.jalmevel.et_importer.data.typeconverterxml.StringPathTypeConverter
import cz.jalmevel.et_kutils.network.util.LiveDataCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.Date

abstract class BasePreparatorClientConfig {

    // -----------------------
    // Interceptors
    // -----------------------
    open fun interceptTikXml(builder: TikXml.Builder) {

    }

    open fun interceptRetrofit(builder: Retrofit.Builder) {

    }

    /**
     * By default null becomes an empty string and other values pass unchanged. The StringPath
     * converter calls this through a lambda, so a subclass override takes effect.
     */
    open fun interceptStringPath(value: String?): String = value ?: ""



    // ---------------------------
    // Network
    // ---------------------------
    open val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().build()
    }


    // ---------------------------
    // Retrofit
    // ---------------------------


    open val tikXml: TikXml by lazy {
        // Unread XML elements are ignored instead of failing the parse. Long, Int and Boolean are
        // registered in both boxed and primitive form, so fields of either kind use the same
        // converter. Float is registered only in its boxed form.
        val tikXML =
            TikXml.Builder()
                .exceptionOnUnreadXml(false)
                .addTypeConverter(
                    String::class.java,
                    HtmlEscapeStringConverter()
                )
                .addTypeConverter(Float::class.javaObjectType, FloatConverter(false))
                .addTypeConverter(Date::class.java, DateTypeConverter(false))
                .addTypeConverter(Long::class.javaObjectType, LongConverter(false))
                .addTypeConverter(Long::class.java, LongConverter(false))
                .addTypeConverter(Int::class.javaObjectType, IntConverter(false))
                .addTypeConverter(Int::class.java, IntConverter(false))
                .addTypeConverter(Boolean::class.javaObjectType, BooleanConverter(false))
                .addTypeConverter(Boolean::class.java, BooleanConverter(false))
                .addTypeConverter(
                    StringPath::class.java,
                    StringPathTypeConverter(httpClient) { interceptStringPath(it) }
                )
        // Runs after the defaults, so a subclass can add or replace converters before build.
        interceptTikXml(tikXML)
        tikXML.build()
    }

    /**
     * The XML converter parses response bodies. LiveDataCallAdapterFactory lets service methods
     * return LiveData. interceptRetrofit runs before build, so it can change the base URL or add
     * factories.
     */
    open val retrofit: Retrofit by lazy {
        val retrofit: Retrofit.Builder =
            Retrofit.Builder()
                .baseUrl("http://importer.example/data/")
                .addConverterFactory(TikXmlConverterFactory.create(tikXml))
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .client(httpClient)
        interceptRetrofit(retrofit)
        retrofit.build()
    }
}
