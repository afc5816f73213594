package br.com.cyralin.calculaprecoprazo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
