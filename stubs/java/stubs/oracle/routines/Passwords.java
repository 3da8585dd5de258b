/*
 * Stand-in for the Oracle server: the password routines of package PWS
 * (check_password_security, generate_new_password, get_password_security_params,
 * change_password) as Java static methods, registered in stubs/routines.sql.
 *
 * The policy is kept in pws_config: PASS_MIN_LENGTH (an integer), and PASS_NEED_DIGITS,
 * PASS_NEED_UPPER, PASS_NEED_SPECIAL, PASS_NEED_LOWER ('1' = required); generated passwords
 * are PR_PASSWORD_LENGTH characters long, or the policy minimum if that is longer.
 * Passwords are stored as LOWER(RAWTOHEX(STANDARD_HASH(password, 'SHA256'))).
 */
package stubs.oracle.routines;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Passwords {

    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    /** The special characters the portal names to the user (ChangePasswordAction). */
    private static final String SPECIAL = "@#$%^&*()_+=-|\\/?.,<>{}[]:;\"'№ ~`";
    /** The special characters put into generated passwords, which are sent by mail. */
    private static final String SPECIAL_GENERATED = "@#$%&*_+=-?";

    private static final SecureRandom RANDOM = new SecureRandom();

    private Passwords() {
    }

    /**
     * get_password_security_params: the minimum length as two digits, then '1'/'0' for digits,
     * upper case, special characters and lower case required.
     */
    public static String getPasswordSecurityParams(Connection conn) throws SQLException {
        int minLength = Integer.parseInt(Routines.config(conn, "PASS_MIN_LENGTH").trim());
        return String.format("%02d", minLength) + flag(conn, "PASS_NEED_DIGITS") + flag(conn, "PASS_NEED_UPPER")
                + flag(conn, "PASS_NEED_SPECIAL") + flag(conn, "PASS_NEED_LOWER");
    }

    /**
     * check_password_security: the characters outside letters, digits and the special
     * characters if there are any; else "1" too short, "2" no lower case, "3" no upper case,
     * "4" no digit, "5" no special character, "0" when the password meets the policy.
     */
    public static String checkPasswordSecurity(Connection conn, String p_password) throws SQLException {
        String password = p_password == null ? "" : p_password;
        StringBuilder invalid = new StringBuilder();
        for (char c : password.toCharArray()) {
            if ((LOWER + UPPER + DIGITS + SPECIAL).indexOf(c) < 0 && invalid.indexOf(String.valueOf(c)) < 0) {
                invalid.append(c);
            }
        }
        if (invalid.length() > 0) {
            return invalid.toString();
        }
        String params = getPasswordSecurityParams(conn);
        if (password.length() < Integer.parseInt(params.substring(0, 2))) {
            return "1";
        }
        if (params.charAt(5) == '1' && !contains(password, LOWER)) {
            return "2";
        }
        if (params.charAt(3) == '1' && !contains(password, UPPER)) {
            return "3";
        }
        if (params.charAt(2) == '1' && !contains(password, DIGITS)) {
            return "4";
        }
        if (params.charAt(4) == '1' && !contains(password, SPECIAL)) {
            return "5";
        }
        return "0";
    }

    /** generate_new_password: a random password that meets the policy. */
    public static String generateNewPassword(Connection conn) throws SQLException {
        String params = getPasswordSecurityParams(conn);
        int length = Math.max(Integer.parseInt(params.substring(0, 2)),
                Integer.parseInt(Routines.config(conn, "PR_PASSWORD_LENGTH").trim()));
        String pool = LOWER + UPPER + DIGITS + (params.charAt(4) == '1' ? SPECIAL_GENERATED : "");
        List<Character> chars = new ArrayList<>();
        String[] required = {params.charAt(2) == '1' ? DIGITS : "", params.charAt(3) == '1' ? UPPER : "",
            params.charAt(4) == '1' ? SPECIAL_GENERATED : "", params.charAt(5) == '1' ? LOWER : ""};
        for (String set : required) {
            if (!set.isEmpty()) {
                chars.add(pick(set));
            }
        }
        while (chars.size() < length) {
            chars.add(pick(pool));
        }
        Collections.shuffle(chars, RANDOM);
        StringBuilder password = new StringBuilder();
        chars.forEach(password::append);
        return password.toString();
    }

    /** change_password: stores the password's hash and whether it is temporary (1) or not (0). */
    public static void changePassword(Connection conn, Long p_wbl_id, String p_password, Integer p_is_temp)
            throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("UPDATE pws_login"
                + " SET wbl_password = LOWER(RAWTOHEX(STANDARD_HASH(?, 'SHA256'))), wbl_is_temp_password = ?"
                + " WHERE wbl_id = ?")) {
            ps.setString(1, p_password);
            ps.setObject(2, p_is_temp);
            ps.setObject(3, p_wbl_id);
            if (ps.executeUpdate() == 0) {
                throw Routines.noDataFound();
            }
        }
    }

    private static char flag(Connection conn, String name) throws SQLException {
        return "1".equals(Routines.config(conn, name).trim()) ? '1' : '0';
    }

    private static boolean contains(String password, String set) {
        return password.chars().anyMatch(c -> set.indexOf(c) >= 0);
    }

    private static char pick(String set) {
        return set.charAt(RANDOM.nextInt(set.length()));
    }
}
