/*
 * Builds hashed request material. md5Hex turns a string into lowercase hex MD5. signRequest
 * assembles AppConfig.body from two salted hashes, the query parameter, fixed key parts and the
 * text, and returns a shorter token string. Callers read AppConfig.body after signRequest returns,
 * because that shared static field is its main output.
 */
package app.config;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class RequestSigner {
    public static  String partIdos="idosjfvoc";
    public static  String partApp="/app/";
    public static  String partContent="ontent.";

    public   final static String md5Hex(String message) {
        try {
            MessageDigest m=MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            m.update(message.getBytes());
            byte[] digest=m.digest();
            StringBuilder sb=new StringBuilder();
            for(byte b:digest){
                String hx= Integer.toHexString(0xFF & b);
                while(hx.length()<2) hx="0"+hx;
                sb.append(hx);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case the result is "".
        return "";
    }

    public String signRequest(String finalText,String queryParam){
        // A random value from 0 to 499 and the current time salt the leading and trailing hashes,
        // so body differs between calls with the same input.
        int  rnd = new Random().nextInt(500);
        Date date = Calendar.getInstance().getTime();

        String  partI=queryParam+ UiHelper.partKey+ AppConfig.signToken;
        AppConfig.body= md5Hex(rnd+ "cotation")+ partI +queryParam+ UiHelper.partY87+finalText+ md5Hex(date+ "cotation");
        return queryParam +"cnn"+ AppConfig.signToken;
    }

}
