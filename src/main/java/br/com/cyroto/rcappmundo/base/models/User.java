/*
 * Holds the four sign-up fields as plain strings, each null until set. LoginFragment fills them
 * from trimmed field text and hands the object to RCAppApplication.
 */
package br.com.cyroto.rcappmundo.base.models;

/**
 * The listener signed up for the chat. Kept by RCAppApplication through Gson.
 */
public class User {
    private String nome;
    private String email;
    private String ddd;
    private String celular;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDdd() {
        return ddd;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }
}
