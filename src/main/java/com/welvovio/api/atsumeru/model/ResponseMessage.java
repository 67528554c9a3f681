package com.welvovio.api.atsumeru.model;

import defpackage.MessageDecoder;

import java.io.Serializable;

public final class ResponseMessage implements Serializable {

    /**
     * <pre>
     * Возвращает обработанное сообщение
     *
     * @return String
     * </pre>
     */
    public final String getMessage() {
        // The raw value is stored as set and decoded on every read, so callers always get the
        // processed form.
        return MessageDecoder.decode(message);
    }

    /**
     * <pre>
     * Установка сообщения. Оно будет обработано в #getMessage
     *
     * @param message String
     * </pre>
     */
    public final void setMessage(String message) {
        this.message = message;
    }

    private String message;
}
