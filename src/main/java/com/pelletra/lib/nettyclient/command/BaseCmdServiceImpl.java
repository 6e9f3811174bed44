/*
 * Base command service that turns objects into comma-separated field lists and back, by
 * reflection, and frames outgoing text. An object's declared fields are sorted by name, turned
 * into strings and joined with commas, and fields marked MyUnicodeSign are escaped. The result is
 * wrapped as [partner*account*hex length*type,content] and sent through the bound client, or
 * through the default instance when none is bound. Incoming content is split on commas and
 * assigned to fields in the same name order, giving one model or a run of consecutive models. The
 * constructor calls the overridable ipcListenerInit, which runs before subclass field
 * initializers.
 */
package com.pelletra.lib.nettyclient.command;

import android.text.TextUtils;
import android.util.Log;

import com.pelletra.lib.nettyclient.NettyTcpClient;
import com.pelletra.lib.nettyclient.interfaces.NettyParameter;

import io.netty.util.internal.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提供一些反射的基础服务
 */
public class BaseCmdServiceImpl<T>  implements CmdService {
    
    private static final String TAG = "BaseCmdServiceImpl";
    /**
     * volatile so a binding made on one thread is seen by the threads that send.
     */
    private volatile NettyTcpClient bindClient;

    public BaseCmdServiceImpl() {
        ipcListenerInit();
    }

    /**
     * 绑定发送所用的客户端
     *
     * @param nettyTcpClient
     */
    public void bindNettyClient(NettyTcpClient nettyTcpClient) {
        bindClient = nettyTcpClient;
    }

    /**
     * 优先使用绑定的客户端，未绑定时使用默认实例
     * @return
     */
    protected NettyTcpClient getNettyClient() {
        return bindClient != null ? bindClient : NettyTcpClient.getInstance();
    }


    /**
     * Sorts the array in place by field name, so the column order doesn't depend on reflection's
     * declaration order. The encoders and both decoders rely on this same order; e.g. fields
     * "name" and "id" become id, then name.
     */
    private static void sortFiled(Field[] fields) {
        Map<String, Field> fieldsMap = new HashMap<>(fields.length);
        for (Field f : fields) {
            fieldsMap.put(f.getName(), f);
        }
        Arrays.sort(fields, (field1, field2) ->
                field1.getName().compareTo(field2.getName())
        );
    }

    @Override
    public String getCommandType() {
        // An empty type is what CmdFactory uses as the registry key unless a subclass returns its
        // own type.
        return "";
    }

    @Override
    public void ipcListenerInit() {

    }

    @Override
    public void receiveMsg(NettyTcpClient nettyTcpClient, String msg) {

    }

    @Override
    public void receiveOriginMsg(NettyTcpClient nettyTcpClient, String contentType, byte[] buf) {

    }

    /**
     * The base implementation sends nothing and always reports success.
     */
    @Override
    public Boolean sendMsg(Object object) {
        return true;
    }

    public Boolean sendStrMsg(String msg) {
        // Returns the result of the client's rate-limited sendMsg, so a closed channel or a full
        // window gives false.
        boolean nettySendState = getNettyClient().sendMsg(msg);
        return nettySendState ? true : false;
    }

    /**
     * 发送音频
     * 
     * @param buf
     * @return
     */
    public Boolean sendAudio(byte[] buf) {
        // Goes through sendVideo, which shares the text send rate limit.
        boolean nettySendState = getNettyClient().sendVideo(buf);
        return nettySendState ? true : false;
    }

    /**
     * 统一包装发送内容 
     * [合作方缩写*账号*内容长度hex*命令,内容]
     * 
     * @param content
     * @return
     */
    public String formatSendMsgContent(String content) {
        // Without parameters there is no partner or account to frame with, so an empty string is
        // returned.
        NettyParameter nettyParameter = getNettyClient().getNettyParameter();
        if (nettyParameter == null) {
            return "";
        }
        
        String msgContent = this.getCommandType();
        // With null or empty content, the body is just the command type with no comma.
        if (!StringUtil.isNullOrEmpty(content)) {
            msgContent += "," + content;
        }
        
        // The body length is counted in UTF-16 chars and written as four lowercase hex digits.
        // Example: type "LK" with content "1,2" gives "LK,1,2", length 6, "0006", and the frame
        // [P*A*0006*LK,1,2]. Lengths above 0xffff print more than four digits.
        String msgContentLengthHex = String.format("%04x", msgContent.length());

        String msg = TextUtils.join("*", Arrays.asList(nettyParameter.getPartnerAbbr(), nettyParameter.getWaAcctId(), msgContentLengthHex, msgContent));
        String format = "[" + msg + "]";
        return format;
    }

    /**
     * 包装发送的数据
     * @param model
     * @return
     */
    public String formatSendMsgModel(Object model) {
        // Any reflection or framing failure is logged and becomes an empty string, so callers
        // can't tell it from empty content.
        try {
            return formatSendMsgContent(modelToMsgContent(model));
        } catch (Exception e) {
            Log.e(TAG, "formatSendMsgModel: ", e);
            return "";
        }
    }

    /**
     * 包装发送的数据
     * @param listModel
     * @return
     */
    public String formatSendMsgListModel(Object listModel) {
        try {
            return formatSendMsgContent(listModelToMsgContent(listModel));
        } catch (Exception e) {
            Log.e(TAG, "formatSendMsgListModel: ", e);
            return "";
        }
    }


    /** 
     * 将模型转换成B的字符串
     */
    public String modelToMsgContent(Object model) throws IllegalAccessException {
        if (model instanceof String) {
            return "";
        } else if (model instanceof Integer) {
            return model.toString();
        } else if (model instanceof Long) {
            return model.toString();
        } else if (model instanceof Double) {
            return model.toString();
        }

        // Locks this service instance, so conversions through the same service run one at a time.
        synchronized (BaseCmdServiceImpl.this) {
            StringBuilder sb = new StringBuilder();
            Class<?> clazz = model.getClass();
            Field[] fields = clazz.getDeclaredFields();
            sortFiled(fields);
            for (int i = 0; i < clazz.getDeclaredFields().length; i++) {
                Field field = fields[i];
                field.setAccessible(true);

                Annotation[] unicodeAnnotations = field.getAnnotations();
                Boolean unicodeSign = false;
                if (unicodeAnnotations != null) {
                    for (Annotation ann : unicodeAnnotations) {
                        String s = ann.toString();
                        // Detects the marker by the annotation's text form; MyUnicodeSign has
                        // runtime retention, so getAnnotations can see it.
                        if (ann.toString().endsWith("MyUnicodeSign()")) {
                            unicodeSign = true;
                            break;
                        }
                    }
                }
                // A null field becomes an empty column, so the column count stays the same; e.g.
                // a=1, b=null, c=x gives "1,,x".
                String sign = field.get(model) == null ? "" : String.valueOf(field.get(model));

                if (unicodeSign) {
                    sign = encodeToUnicode(sign);
                }

                sb.append(sign);
                if (i < clazz.getDeclaredFields().length - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
    }

    /**
     * 将listModel转换成B的字符串
     */
    public String listModelToMsgContent(Object listModel)
            throws IllegalAccessException {

        synchronized (BaseCmdServiceImpl.this) {
            // Input that isn't a List yields an empty string.
            if (listModel instanceof List) {
                List<?> list = (List<?>) listModel;
                StringBuilder sb = new StringBuilder();
                for (Object model : list) {
                    Field[] fields = model.getClass().getDeclaredFields();
                    sortFiled(fields);
                    for (int i = 0; i < fields.length; i++) {
                        Field field = fields[i];
                        field.setAccessible(true);
                        Boolean unicodeSign = false;
                        Annotation[] unicodeAnnotations = field.getAnnotations();
                        if (unicodeAnnotations != null) {
                            for (Annotation ann : unicodeAnnotations) {
                                String s = ann.toString();
                                if (ann.toString().endsWith("MyUnicodeSign()")) {
                                    unicodeSign = true;
                                    break;
                                }
                            }
                        }
                        String sign = field.get(model) == null ? "" : String.valueOf(field.get(model));

                        if (unicodeSign) {
                            sign = encodeToUnicode(sign);
                        }

                        sb.append(sign);
                        // Every field of every model is followed by a comma, and the last one is
                        // removed below. Models are flattened with no record separator, e.g. two
                        // two-field models give "a1,b1,a2,b2".
                        sb.append(",");
                    }
                }
                if (sb.length() > 0) {
                    sb.delete(sb.length() - 1, sb.length());
                }
                return sb.toString();
            } else {
                return "";
            }
        }
    }


    /**
     * 将B的返回内容转换成模型
     */
    public T msgContentToModel(String msgContent, Class clazz, Boolean unicodeEncodeFlag) throws Exception {
        synchronized (this) {
            // String.split drops trailing empty strings, so "1,," gives one part, and the fields
            // past it keep their default values.
            String[] contentSplit = msgContent.split(",");
            List<String> contentSplitList = Arrays.asList(msgContent.split(","));
            
            T model = (T) clazz.newInstance();
             
            // The loop stops at whichever is shorter: the parts or the declared fields. Extra
            // parts are ignored.
            for (int i = 0, maxLenth = Math.min(contentSplit.length, clazz.getDeclaredFields().length); i < maxLenth; i++) {
                Field[] fields = clazz.getDeclaredFields();
                sortFiled(fields);
                
                Field field = fields[i];
                Annotation[] unicodeAnnotations = field.getAnnotations();
                Boolean unicodeSign = false;
                if (unicodeAnnotations != null) {
                    for (Annotation ann : unicodeAnnotations) {
                        String s = ann.toString();
                        if (ann.toString().endsWith("MyUnicodeSign()")) {
                            unicodeSign = true;
                            break;
                        }
                    }
                }
                String sign = contentSplitList.get(i);

                if (unicodeSign) {
                    if (unicodeEncodeFlag) {
                        sign = encodeToUnicode(sign);
                    } else {
                        sign = decodeFromUnicode(sign);
                    }
                }

                field.setAccessible(true);
                // Picks the conversion by the field type's simple name: byte[] gets the UTF-8
                // bytes, Long is parsed from the text (non-numeric text throws
                // NumberFormatException), and any other type is assigned the string.
                String fieldClazz = field.getType().getSimpleName();
                if ("byte[]".equals(fieldClazz)) {
                    field.set(model, sign.getBytes(StandardCharsets.UTF_8));
                } else if ("Long".equals(fieldClazz)) {
                    field.set(model, new Long(sign));
                } else {
                    field.set(model, sign);
                }

            }
            return model;

        }
    }

    /**
     * 注意，B的协议中数组是特殊的处理方式：
     * 按模型字段个数依次切分，逐个构建模型
     */
    public List<T> msgListContentToModel(String msgContent, Class clazz, Boolean unicodeEncodeFlag) throws Exception {
        synchronized (this) {
            List<String> contentSplitList = Arrays.asList(msgContent.split(","));
            // The initial capacity is the number of parts divided by the number of fields per
            // model.
            List<T> modelList = new ArrayList<>(contentSplitList.size() / clazz.getDeclaredFields().length);
            T model = (T) clazz.newInstance();
            Field[] fields = clazz.getDeclaredFields();
            sortFiled(fields);

            for (int i = 0; i < contentSplitList.size(); i++) {
                // A new model starts every field-count parts. With 3 fields and 7 parts, models
                // start at i=0, 3 and 6, and the third model only gets its first field.
                if (clazz.getDeclaredFields().length > 0 && i % clazz.getDeclaredFields().length == 0) {
                    model = (T) clazz.newInstance();
                    modelList.add(model);
                }

                // The part index modulo the field count chooses the field, following the same
                // name-sorted order as the encoder.
                Field field = fields[i % clazz.getDeclaredFields().length];
                Annotation[] unicodeAnnotations = field.getAnnotations();
                Boolean unicodeSign = false;
                if (unicodeAnnotations != null) {
                    for (Annotation ann : unicodeAnnotations) {
                        String s = ann.toString();
                        if (ann.toString().endsWith("MyUnicodeSign()")) {
                            unicodeSign = true;
                            break;
                        }
                    }
                }
                String sign = contentSplitList.get(i);

                if (unicodeSign) {
                    if (unicodeEncodeFlag) {
                        sign = encodeToUnicode(sign);
                    } else {
                        sign = decodeFromUnicode(sign);
                    }
                }

                field.setAccessible(true);
                String fieldClazz = field.getType().getSimpleName();
                if ("byte[]".equals(fieldClazz)) {
                    field.set(model, sign.getBytes(StandardCharsets.UTF_8));
                } else if ("Long".equals(fieldClazz)) {
                    field.set(model, new Long(sign));
                } else {
                    field.set(model, sign);
                }

            }
            return modelList;

        }
    }


    public static String encodeToUnicode(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        StringBuilder unicodeText = new StringBuilder();
        for (char ch : str.toCharArray()) {
            unicodeText.append("\\u").append(String.format("%04x", (int) ch));
        }
        return unicodeText.toString();
    }

    public static String decodeFromUnicode(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        StringBuilder decodedText = new StringBuilder();
        Pattern pattern = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
        Matcher matcher = pattern.matcher(str);
        int lastMatchEnd = 0;
        while (matcher.find()) {
            decodedText.append(str, lastMatchEnd, matcher.start());
            int unicode = Integer.parseInt(matcher.group(1), 16);
            decodedText.append((char) unicode);
            lastMatchEnd = matcher.end();
        }
        decodedText.append(str.substring(lastMatchEnd));
        return decodedText.toString();
    }

    public static void main(String[] args) {
    }
}
