package br.com.cyroto.rcappmundo.base.models;

/**
 * One chat message. The type is kept as the ordinal of MessageType, which ChatAdapter uses as its
 * view type.
 */
public class ChatMessage {
    public enum MessageType {
        RADIO, USER
    }

    private String message;
    private String sender;
    private String avatarUrl;
    private String time;
    private int type = MessageType.USER.ordinal();

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type.ordinal();
    }

    /**
     * The web service's tipo_usuario: "radio" for the radio's messages; any other value is a
     * listener's.
     */
    public void setType(String tipoUsuario) {
        setType("radio".equalsIgnoreCase(tipoUsuario) ? MessageType.RADIO : MessageType.USER);
    }
}
