package br.com.cyroto.rcappmundo.base.models;

/**
 * One programme of the radio's schedule. Kept inside Radio by Gson, which maps by field name.
 */
public class Schedule {
    private int id;
    private String nomePrograma;
    private String horaInicio;
    private String horaFinal;
    /**
     * dd/MM/yyyy, only for a manual schedule; null otherwise.
     */
    private String data;
    /**
     * 0 for Sunday through 6 for Saturday, as Date.getDay numbers it.
     */
    private int diaSemana;
    private boolean favoritado;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNomePrograma() {
        return nomePrograma;
    }

    public void setNomePrograma(String nomePrograma) {
        this.nomePrograma = nomePrograma;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getHoraFinal() {
        return horaFinal;
    }

    public void setHoraFinal(String horaFinal) {
        this.horaFinal = horaFinal;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getDiaSemana() {
        return diaSemana;
    }

    public void setDiaSemana(int diaSemana) {
        this.diaSemana = diaSemana;
    }

    public boolean isFavoritado() {
        return favoritado;
    }

    public void setFavoritado(boolean favoritado) {
        this.favoritado = favoritado;
    }
}
