package mic.app.gastosdiarios.rows;

/**
 * A category key as stored in categorias: name, sign and account.
 */
public class RowCategories {
    private String categoria;
    private String signo;
    private String cuenta;

    public RowCategories(String categoria, String signo, String cuenta) {
        this.categoria = categoria;
        this.signo = signo;
        this.cuenta = cuenta;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getSigno() {
        return signo;
    }

    public String getCuenta() {
        return cuenta;
    }
}
