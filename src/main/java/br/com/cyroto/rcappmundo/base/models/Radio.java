/*
 * Holds one radio's configuration: names and texts, stream and social links, logo and splash image
 * names per screen density, splash settings and a schedule list. PlayerService builds it from JSON
 * with Gson, which fills the public fields by their names, so these field names are the JSON keys.
 * ConBancoDeDados copies a subset of it into its table. Several fields have two accessor pairs
 * with different spellings that read and write the same field, so a value set through one is seen
 * through the other.
 */
package br.com.cyroto.rcappmundo.base.models;

import java.util.ArrayList;

public class Radio {
    public int id;
    /**
     * An int here; ConBancoDeDados stores it in a TEXT column, so it reads back as text, for
     * example 1 as "1".
     */
    public int status;
    public String nomefantasia;
    public String updated_at;
    public String texto_sms;
    public String textorotativo;
    public String compartilhamento;
    public String facebook;
    public String twitter;
    public String website;
    public String link_access;
    public String cor_app;
    /**
     * AudioStreamPlayer.setRadio copies this into its streaming URL, and play does nothing while
     * that URL is null.
     */
    public String streaming;

    public String getLink_access() {
        return link_access;
    }

    public void setLink_access(String link_access) {
        this.link_access = link_access;
    }

    public String logo_mdpi;
    public String logo_hdpi;
    public String logo_xhdpi;
    public String splash_mdpi;
    public String splash_hdpi;
    public String splash_xhdpi;
    public String linkProgramacao;
    public String linkRDS;
    /**
     * Defaults to 3000 for objects made with new, and Gson uses the no-argument constructor, so
     * JSON without this key also yields 3000; a key of 0 is written to the field directly,
     * bypassing the setter's 0 check.
     */
    public int tempoSplash = 3000;
    public boolean showLogoAtSplash;
    /**
     * Boxed, so it stays null when the JSON has no such key, and callers unboxing it must handle
     * null.
     */
    public Boolean programacaoAutomatica;
    /**
     * Stays null when neither the JSON nor setProgramacao supplies it.
     */
    public ArrayList<Schedule> programacao;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Same field as getTexto_sms; ConBancoDeDados reads the texts through these camel-case
     * accessors.
     */
    public String getTextoSms() {
        return texto_sms;
    }

    public void setTextoSms(String texto_sms) {
        this.texto_sms = texto_sms;
    }

    public String getTextoRotativo() {
        return textorotativo;
    }

    public void setTextoRotativo(String textorotativo) {
        this.textorotativo = textorotativo;
    }

    public String getTextoCompartilhamento() {
        return compartilhamento;
    }

    public void setTextoCompartilhamento(String compartilhamento) {
        this.compartilhamento = compartilhamento;
    }

    public String getNomefantasia() {
        return nomefantasia;
    }

    public void setNomefantasia(String nomefantasia) {
        this.nomefantasia = nomefantasia;
    }

    public String getTexto_sms() {
        return texto_sms;
    }

    public void setTexto_sms(String texto_sms) {
        this.texto_sms = texto_sms;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getTextorotativo() {
        return textorotativo;
    }

    public void setTextorotativo(String textorotativo) {
        this.textorotativo = textorotativo;
    }

    public String getCompartilhamento() {
        return compartilhamento;
    }

    public void setCompartilhamento(String compartilhamento) {
        this.compartilhamento = compartilhamento;
    }

    public String getCor_app() {
        return cor_app;
    }

    public void setCor_app(String cor_app) {
        this.cor_app = cor_app;
    }

    public String getLogo_mdpi() {
        return logo_mdpi;
    }

    public void setLogo_mdpi(String logo_mdpi) {
        this.logo_mdpi = logo_mdpi;
    }

    public String getLogo_hdpi() {
        return logo_hdpi;
    }

    public void setLogo_hdpi(String logo_hdpi) {
        this.logo_hdpi = logo_hdpi;
    }

    public String getLogo_xhdpi() {
        return logo_xhdpi;
    }

    public void setLogo_xhdpi(String logo_xhdpi) {
        this.logo_xhdpi = logo_xhdpi;
    }

    public Boolean getProgramacaoAutomatica() {
        return programacaoAutomatica;
    }

    public void setProgramacaoAutomatica(Boolean programacaoAutomatica) {
        this.programacaoAutomatica = programacaoAutomatica;
    }

    public boolean isShowLogoAtSplash() {
        return showLogoAtSplash;
    }

    public void setShowLogoAtSplash(boolean showLogoAtSplash) {
        this.showLogoAtSplash = showLogoAtSplash;
    }

    public String getNomeFantasia() {
        return nomefantasia;
    }

    public void setNomeFantasia(String nomeFantasia){
        this.nomefantasia = nomeFantasia;
    }

    public int getStatus(){
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reads updated_at, the same field as getUpdated_at; its setter is named setLastUpdate,
     * without the final d.
     */
    public String getLastUpdated(){
        return updated_at;
    }

    public void setLastUpdate(String lastUpdate){
        this.updated_at = lastUpdate;
    }

    public String getFacebook(){
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter(){
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getStreaming(){
        return streaming;
    }

    public void setStreaming(String streaming) {
        this.streaming = streaming;
    }

    public void setWebsite(String site){
        this.website = site;
    }

    public String getWebsite(){
        return this.website;
    }

    /**
     * Alias of getLink_access; both pairs share link_access, as the cor_app and logo pairs below
     * share their fields.
     */
    public String getLinkAccess() {
        return link_access;
    }

    public void setLinkAccess(String url) {
        this.link_access = url;
    }

    public String getCorApp() {
        return cor_app;
    }

    public void setCorApp(String cor) {
        this.cor_app = cor;
    }

    public String getLogoMDPI() {
        return logo_mdpi;
    }

    public void setLogoMDPI(String logo) {
        this.logo_mdpi = logo;
    }

    public String getLogoHDPI() {
        return logo_hdpi;
    }

    public void setLogoHDPI(String logo) {
        this.logo_hdpi = logo;
    }

    public String getLogoXHDPI() {
        return logo_xhdpi;
    }

    public void setLogoXHDPI(String logo) {
        this.logo_xhdpi = logo;
    }

    public String getSplash_mdpi() {
        return splash_mdpi;
    }

    public void setSplash_mdpi(String splash_mdpi) {
        this.splash_mdpi = splash_mdpi;
    }

    public String getSplash_hdpi() {
        return splash_hdpi;
    }

    public void setSplash_hdpi(String splash_hdpi) {
        this.splash_hdpi = splash_hdpi;
    }

    public String getSplash_xhdpi() {
        return splash_xhdpi;
    }

    public void setSplash_xhdpi(String splash_xhdpi) {
        this.splash_xhdpi = splash_xhdpi;
    }

    public void setLinkProgramacao(String linkProgramacao) {
        this.linkProgramacao = linkProgramacao;
    }

    public String getLinkProgramacao() {
        return this.linkProgramacao;
    }

    public void setLinkRDS(String linkRDS) {
        this.linkRDS = linkRDS;
    }
    public String getLinkRDS() {
        return this.linkRDS;
    }

    public void setProgramacao(ArrayList<Schedule> programacao) {
        this.programacao = programacao;
    }
    public ArrayList<Schedule> getProgramacao() {
        return this.programacao;
    }

    /**
     * Maps 0 to the 3000 default: setTempoSplash(0) leaves 3000 and setTempoSplash(5000) stores
     * 5000, while negative values are stored as given.
     */
    public void setTempoSplash(int tempoSplash) {
        if(tempoSplash == 0)
            this.tempoSplash =3000;
        else
            this.tempoSplash = tempoSplash;
    }

    public int getTempoSplash() {
        return tempoSplash;
    }

    /**
     * True only for the exact string "t": "t" gives true, "true" or "T" give false, and null
     * throws NullPointerException from compareTo.
     */
    public void setShowLogoAtSplash(String showLogoAtSplash){
        this.showLogoAtSplash = showLogoAtSplash.compareTo("t") == 0;
    }

    public boolean showLogoAtSplash(){
        return this.showLogoAtSplash;
    }
}
