/*
 * Lists seven languages, each with a numeric id, and supplies a kotlinx.serialization serializer
 * reached through Companion.serializer(). The serializer writes a value as its ordinal through an
 * enum descriptor that is built once in a static block. It reads a value back by indexing values()
 * with the decoded position. The id field plays no part in serialization, so the encoded numbers
 * depend only on declaration order. Reordering the constants changes what existing encoded data
 * decodes to.
 */
package com.welvovio.apps.anilabx3.source.plugin.mangaplus;

import defpackage.DefaultConstructorMarker;
import defpackage.EnumAnnotations;
import defpackage.EnumDescriptor;
import defpackage.Decoder;
import defpackage.Encoder;
import defpackage.GeneratedSerializer;
import defpackage.IntSerializer;
import defpackage.Intrinsics;
import defpackage.KSerializable;
import defpackage.KSerializer;
import defpackage.PluginGeneratedSerialDescriptor;
import defpackage.SerialDescriptor;

@KSerializable
public enum Language {
    ENGLISH(0),
    SPANISH(1),
    FRENCH(2),
    INDONESIAN(3),
    PORTUGUESE_BR(4),
    RUSSIAN(5),
    THAI(6);
    
    /**
     * The single companion; the null marker only selects the delegating constructor.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Set from the constructor argument; for every constant here it equals the ordinal.
     */
    private final int id;

    Language(int id) {
        this.id = id;
    }

    public final int getId() {
        return this.id;
    }

    public static final class Companion {
        private Companion() {
        }

        public final KSerializer<Language> serializer() {
            return $serializer.INSTANCE;
        }

        /**
         * Delegates to the private constructor so the static field above can create the one
         * instance.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final class $serializer implements GeneratedSerializer<Language> {
        /**
         * Shared stateless instance returned by Companion.serializer().
         */
        public static final $serializer INSTANCE = new $serializer();
        public static final SerialDescriptor descriptor;

        private $serializer() {
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer<?>[] childSerializers() {
            return new KSerializer[]{IntSerializer.INSTANCE};
        }

        @Override // kotlinx.serialization.KSerializer
        public Language deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            // The decoder yields an element position that is mapped back by position, e.g. 5 gives
            // RUSSIAN.
            return Language.values()[decoder.decodeEnum(getDescriptor())];
        }

        @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, Language language) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(language, "value");
            // Writes the ordinal, e.g. THAI is written as 6, rather than getId().
            encoder.encodeEnum(getDescriptor(), language.ordinal());
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy, kotlinx.serialization.DeserializationStrategy
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        static {
            // Element names and the count of 7 must follow the constants in declaration order,
            // because decoding and encoding both use positions.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new EnumDescriptor("com.welvovio.apps.anilabx3.source.plugin.mangaplus.Language", 7);
            pluginGeneratedSerialDescriptor.addElement("ENGLISH", false);
            pluginGeneratedSerialDescriptor.addAnnotation(new EnumAnnotations.Index(0));
            pluginGeneratedSerialDescriptor.addElement("SPANISH", false);
            pluginGeneratedSerialDescriptor.addAnnotation(new EnumAnnotations.Index(1));
            pluginGeneratedSerialDescriptor.addElement("FRENCH", false);
            pluginGeneratedSerialDescriptor.addAnnotation(new EnumAnnotations.Index(2));
            pluginGeneratedSerialDescriptor.addElement("INDONESIAN", false);
            pluginGeneratedSerialDescriptor.addAnnotation(new EnumAnnotations.Index(3));
            pluginGeneratedSerialDescriptor.addElement("PORTUGUESE_BR", false);
            pluginGeneratedSerialDescriptor.addAnnotation(new EnumAnnotations.Index(4));
            pluginGeneratedSerialDescriptor.addElement("RUSSIAN", false);
            pluginGeneratedSerialDescriptor.addAnnotation(new EnumAnnotations.Index(5));
            pluginGeneratedSerialDescriptor.addElement("THAI", false);
            pluginGeneratedSerialDescriptor.addAnnotation(new EnumAnnotations.Index(6));
            descriptor = pluginGeneratedSerialDescriptor;
        }
    }
}
