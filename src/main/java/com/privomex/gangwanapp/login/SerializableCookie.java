/*
 * Lets an HttpCookie go through Java serialization by writing its name, value and attributes one
 * by one in a fixed order, then building a new cookie from them on read. getCookie returns the
 * rebuilt cookie when there is one, otherwise the wrapped original.
 */
package com.privomex.gangwanapp.login;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * Serializable wrapper around an {@link HttpCookie}.
 */
public class SerializableCookie implements Serializable {
    /**
     * Kept fixed so that streams written earlier still match this class when read back.
     */
    private static final long serialVersionUID = 6374381323722046732L;
    /**
     * Because it is transient, default serialization writes nothing for it; after readObject it is
     * null, and the rebuilt cookie lives in deserializedCookie.
     */
    private final transient HttpCookie cookie;
    private transient HttpCookie deserializedCookie;

    public SerializableCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    // Invoked by Java serialization; must keep this exact name.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads back the exact sequence that writeObject writes: name, value, comment, comment
        // URL, domain, max age as a long, path, port list, version as an int, then secure and
        // discard. Changing the order in either method breaks data already stored.
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        deserializedCookie = new HttpCookie(name, value);
        deserializedCookie.setComment((String) in.readObject());
        deserializedCookie.setCommentURL((String) in.readObject());
        deserializedCookie.setDomain((String) in.readObject());
        deserializedCookie.setMaxAge(in.readLong());
        deserializedCookie.setPath((String) in.readObject());
        deserializedCookie.setPortlist((String) in.readObject());
        deserializedCookie.setVersion(in.readInt());
        deserializedCookie.setSecure(in.readBoolean());
        deserializedCookie.setDiscard(in.readBoolean());
    }

    // Invoked by Java serialization; must keep this exact name.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
    }

    /**
     * Returns the rebuilt cookie on a deserialized instance and the wrapped cookie otherwise.
     */
    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (deserializedCookie != null) {
            bestCookie = deserializedCookie;
        }
        return bestCookie;
    }
}
