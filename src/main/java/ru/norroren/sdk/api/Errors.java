/*
 * Maps numeric server error codes to decisions and user-facing messages. Callers pass the code
 * list from a reply such as PaymentErrorResponse.errors. errorNeedsNewTransactionID decides
 * whether a retry must use a fresh transaction value. getUserErrors turns the same list into one
 * Russian message per line for display. Both methods only read the static code constants, so they
 * can be called in any order and share no state.
 */
package ru.norroren.sdk.api;

import java.util.List;

public class Errors {
    /**
     * Each constant must stay a distinct compile-time static final int, because the switch
     * statements below use them as case labels. A repeated value would be a duplicate case label
     * and would not compile. Every constant declared here has its own case in getUserErrors, so
     * only codes not declared here reach that method's default branch.
     */
    public static final int PHONE_REQUIRED = 31001;
    public static final int PHONE_INVALID = 31002;
    public static final int PHONE_DUPLICATE = 31003;
    public static final int PASSWORD_NOT_EQUALLY = 32009;
    public static final int PASSWORD_CONFIRM_REQUIRED = 32101;
    public static final int PASSWORD_CONFIRM_INVALID = 32102;
    public static final int ACCOUNT_INACTIVE = 30002;
    public static final int LOGIN_INVALID = 30001;
    public static final int PHONE_NOT_EXIST = 31006;
    public static final int MERCHANT_ACCESS_DENIED = 23005;
    public static final int UNKNOWN_ERROR = 92004;
    public static final int PAYMENT_ERROR = 12004;
    public static final int PAYMENT_INVALID = 12002;
    public static final int SESSION_INVALID = 23002;
    public static final int TRANSACTION_DUPLICATE = 22003;
    public static final int TRANSACTION_REQUIRED = 22001;
    public static final int TRANSACTION_INVALID = 22002;
    public static final int BIND_ERROR = 15004;
    public static final int CONNECTION_ERROR = 91004;
    public static final int PAYMENT_PAYED = 12009;
    public static final int PAYMENT_DATA_REQUIRED = 13001;
    public static final int BANK_ERROR = 46004;
    public static final int CALLBACK_ERROR = 94004;
    public static final int HASH_INVALID = 14002;
    public static final int JSON_ERROR = 93004;
    public static final int TERMINAL_INVALID = 21002;
    public static final int TERMINAL_REQUIRED = 21001;
    public static final int INVOICE_TIME_OUT = 51001;
    public static final int INVOICE_CANCELLED = 51002;
    public static final int AMOUNT_LIMIT = 17002;
    public static final int AMOUNT_REQUIRED = 17001;
    public static final int SMS_CODE_INVALID = 11002;
    public static final int SMS_CODE_SEND_ERROR = 11104;
    public static final int PAN_REQUIRED = 41001;
    public static final int PAN_INVALID = 41002;
    public static final int EXPIRE_REQUIRED = 42001;
    public static final int EXPIRE_INVALID = 42002;
    public static final int CVS_REQUIRED = 43001;
    public static final int CVS_INVALID = 43002;
    public static final int RECIPIENT_PAN_REQUIRED = 45001;
    public static final int RECIPIENT_PAN_INVALID = 45002;
    public static final int CARD_REQUIRED = 49001;
    public static final int CARD_NOT_EXIST = 49004;
    public static final int CARD_IS_EXIST = 49005;

    /**
     * Scans the list in order and returns true at the first code among the eight grouped below:
     * the unknown, payment, paid, transaction and bank codes. For example, [17001, 22003] returns
     * true on the second element, while [17001] or an empty list returns false. Codes outside the
     * group never stop the scan.
     */
    public static boolean errorNeedsNewTransactionID(List<Integer> errors) {
        // Each element is unboxed to int, so a null list or a null element throws
        // NullPointerException here. Unlike getUserErrors, this method has no null check.
        for (int error : errors) {
            switch (error) {
                // These cases fall through to one shared return, so adding a code to the group
                // only needs another case label here.
                case UNKNOWN_ERROR:
                case PAYMENT_ERROR:
                case PAYMENT_INVALID:
                case PAYMENT_PAYED:
                case TRANSACTION_REQUIRED:
                case TRANSACTION_INVALID:
                case TRANSACTION_DUPLICATE:
                case BANK_ERROR:
                    return true;
            }
        }
        return false;
    }

    /**
     * Builds one message line per code, keeping the order of the list. The switch picks the text
     * for each code, and the trailing newlines are trimmed at the end. For example, [12004, 17001]
     * yields two lines: the payment error text, then the missing amount text. Codes 12004 and
     * 12002 share the same text but are not merged, so [12004, 12002] gives two identical lines.
     */
    public static String getUserErrors(List<Integer> errors) {
        StringBuilder stringBuilder = new StringBuilder();

        // A null list returns an empty string instead of failing. An empty list gives the same
        // result.
        if (errors != null) {
            for (int error : errors) {
                switch (error) {
                    case UNKNOWN_ERROR:
                        stringBuilder.append("Неизвестная ошибка").append("\n");
                        break;
                    case PAYMENT_ERROR:
                        stringBuilder.append("Ошибка платежа").append("\n");
                        break;
                    case PAYMENT_INVALID:
                        stringBuilder.append("Ошибка платежа").append("\n");
                        break;
                    case PAYMENT_PAYED:
                        stringBuilder.append("Платеж уже оплачен").append("\n");
                        break;
                    case TRANSACTION_REQUIRED:
                        stringBuilder.append("Не указан идентификатор транзакции").append("\n");
                        break;
                    case TRANSACTION_INVALID:
                        stringBuilder.append("Ошибка идентификатора транзакции").append("\n");
                        break;
                    case TRANSACTION_DUPLICATE:
                        stringBuilder.append("Транзакция уже существует").append("\n");
                        break;
                    case PAYMENT_DATA_REQUIRED:
                        stringBuilder.append("Ошибка передачи данных").append("\n");
                        break;
                    case HASH_INVALID:
                        stringBuilder.append("Неверная Hash-сумма").append("\n");
                        break;
                    case TERMINAL_REQUIRED:
                        stringBuilder.append("Не указан идентификатор терминала").append("\n");
                        break;
                    case TERMINAL_INVALID:
                        stringBuilder.append("Ошибка идентификатора терминала").append("\n");
                        break;
                    case SMS_CODE_INVALID:
                        stringBuilder.append("Ошибка СМС Кода").append("\n");
                        break;
                    case BANK_ERROR:
                        stringBuilder.append("Ошибка банка").append("\n");
                        break;
                    case PAN_REQUIRED:
                    case PAN_INVALID:
                    case EXPIRE_REQUIRED:
                    case EXPIRE_INVALID:
                    case CVS_REQUIRED:
                    case CVS_INVALID:
                        // The six card detail codes (pan, expiry and CVS) collapse into a single
                        // line. Before appending, the method searches everything built so far for
                        // that exact text. For example, [41001, 43002] yields the text once. The
                        // literal in contains and in append must stay identical, or duplicates
                        // would reappear.
                        if (!stringBuilder.toString().contains("Указана неверная информация о карте")) {
                            stringBuilder.append("Указана неверная информация о карте").append("\n");
                        }
                        break;
                    case RECIPIENT_PAN_REQUIRED:
                        stringBuilder.append("Не указана карта получателя").append("\n");
                        break;
                    case RECIPIENT_PAN_INVALID:
                        stringBuilder.append("Ошибка номера карты получателя").append("\n");
                        break;
                    case CARD_REQUIRED:
                        stringBuilder.append("Карта не указана").append("\n");
                        break;
                    case CARD_NOT_EXIST:
                        stringBuilder.append("Карта не существует").append("\n");
                        break;
                    case CARD_IS_EXIST:
                        stringBuilder.append("Карта уже существует").append("\n");
                        break;
                    case AMOUNT_REQUIRED:
                        stringBuilder.append("Не указана сумма платежа").append("\n");
                        break;
                    case AMOUNT_LIMIT:
                        stringBuilder.append("Превышена максимальная сумма платежа").append("\n");
                        break;
                    case PASSWORD_NOT_EQUALLY:
                        stringBuilder.append("Пароли не вовпадают").append("\n");
                        break;
                    case PHONE_INVALID:
                        stringBuilder.append("Ошибка номера телефона").append("\n");
                        break;
                    case PHONE_DUPLICATE:
                        stringBuilder.append("Номер телефона уже зарегистрирован").append("\n");
                        break;
                    case ACCOUNT_INACTIVE:
                        stringBuilder.append("Учетная запись не активна").append("\n");
                        break;
                    case LOGIN_INVALID:
                        stringBuilder.append("Неверные данные авторизации").append("\n");
                        break;
                    case PHONE_NOT_EXIST:
                        stringBuilder.append("Номер телефона не существует").append("\n");
                        break;
                    case MERCHANT_ACCESS_DENIED:
                        stringBuilder.append("Доступ к терминалу запрещен").append("\n");
                        break;
                    case PHONE_REQUIRED:
                        stringBuilder.append("Не указан номер телефона").append("\n");
                        break;
                    case SESSION_INVALID:
                        stringBuilder.append("Ошибка сессии").append("\n");
                        break;
                    case BIND_ERROR:
                        stringBuilder.append("Ошибка привязки карты").append("\n");
                        break;
                    case CONNECTION_ERROR:
                        stringBuilder.append("Ошибка соединения").append("\n");
                        break;
                    case JSON_ERROR:
                        stringBuilder.append("Ошибка JSON запроса").append("\n");
                        break;
                    case CALLBACK_ERROR:
                        stringBuilder.append("Платеж отклонен").append("\n");
                        break;
                    case PASSWORD_CONFIRM_REQUIRED:
                        stringBuilder.append("Пожалуйста, подтвердите пароль").append("\n");
                        break;
                    case PASSWORD_CONFIRM_INVALID:
                        stringBuilder.append("Ошибка подтверждения пароля").append("\n");
                        break;
                    case INVOICE_TIME_OUT:
                        stringBuilder.append("Время ожидания запроса истекло").append("\n");
                        break;
                    case INVOICE_CANCELLED:
                        stringBuilder.append("запрос отменен").append("\n");
                        break;
                    case SMS_CODE_SEND_ERROR:
                        stringBuilder.append("Ошибка отправки СМС кода").append("\n");
                        break;
                    // Any code not declared above lands here. It gets the generic unknown-error
                    // text followed by the number itself, so 99999 produces that text, a space,
                    // then 99999.
                    default:
                        stringBuilder.append("Неизвестная ошибка ").append(error).append("\n");
                }
            }
        }

        // trim strips the newline after the last line, and any leading or trailing whitespace.
        // Inner newlines stay, so a multi-code result remains one message per line.
        return stringBuilder.toString().trim();
    }
}
