package com.fr.base.core.util.tarray;

import java.math.BigInteger;
import java.util.StringTokenizer;

public class RArrayUtils {
    /**
     * Encrypts txt with the decimal modulus n and exponent e and returns the encoded blocks as
     * decimal text; a non-numeric n or e throws NumberFormatException.
     */
    public static String NE(String n, String e, String txt) {
        /******* Conversione del testo in byte e in blocchi ************/
        byte[] testoInizialeInByte = txt.getBytes();
        // 127 is the block size handed to byteToBlocchi.
        int numeroByte = 127;
        byte[][] testoInizialeInBlocchi = RArrayList.byteToBlocchi(testoInizialeInByte, numeroByte);

        BigInteger mesCriptato[] = RArrayList.encodeRSA(testoInizialeInBlocchi, new BigInteger(n), new BigInteger(e));
        StringBuffer sb = new StringBuffer();


        // Each encoded block is appended as its decimal string in block order.
        for (int i = 0; i < mesCriptato.length; i++) {
            sb.append(mesCriptato[i].toString());
        }

        return sb.toString();
    }

    /**
     * Decodes space-separated decimal blocks with modulus n and exponent d, returning null if any
     * token, n or d is not a decimal integer.
     */
    public static String ND(String n, String d, String txt) {
        String testoDecodificato = null;
        StringTokenizer sottoStringhe;
        String daTokenizzare = txt;
        int numeroToken;
        try {
            // Only a single space separates tokens, and empty txt yields zero blocks.
            sottoStringhe = new StringTokenizer(daTokenizzare, " ", false);
            numeroToken = sottoStringhe.countTokens();
            //Creo un array in cui salvare i messaggi codificati in BigInteger
            BigInteger messaggioCodificatoInBigInteger[] = new BigInteger[numeroToken];
            for (int i = 0; i < numeroToken; i++) {
                messaggioCodificatoInBigInteger[i] = new BigInteger(sottoStringhe.nextToken());
            }

            byte[][] messaggioDecrInBlocchi = RArrayList.decodeRSA(messaggioCodificatoInBigInteger,
                    new BigInteger(n), new BigInteger(d));
            //Trasformo la matrice di byte nel messaggio originario sottoforma di byte array
            byte[] messaggioDecrInByte = RArrayList.blocchiToByte(messaggioDecrInBlocchi);
            //Trasformo l'array di byte nella stringa del messaggio decodificato
            testoDecodificato = new String(messaggioDecrInByte);
        } catch (NumberFormatException numberFormatException) {
        }
        return testoDecodificato;
    }

}
