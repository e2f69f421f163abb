/*
 * Answers only S3 object PUTs and the SQS CreateQueue and SendMessage actions. Objects are written
 * as files, and JSON message bodies are kept for file status checks. Real S3 and SQS also serve
 * reads, deletes and message receives; here these get a 400.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Amazon S3 (PUT of an object on the bucket's host) and SQS (CreateQueue and
 * SendMessage), as the AWS SDK sends them to the hosts that stubs/hosts points at this machine.
 */
class AwsHandler implements HttpHandler {
    private static final String SQS_HOST = "sqs.us-east-1.amazonaws.com";
    private static final String S3_HOST = "s3.amazonaws.com";
    private static final Pattern ATTRIBUTE_NAME = Pattern.compile("MessageAttribute\\.(entry\\.)?(\\d+)\\.Name");

    private final StandInServer server;

    AwsHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (host.equals(SQS_HOST) && "POST".equals(exchange.getRequestMethod())) {
            sqs(exchange, StandInServer.query(new String(body, StandardCharsets.UTF_8), true));
        } else if (host.endsWith(S3_HOST) && "PUT".equals(exchange.getRequestMethod())) {
            String path = exchange.getRequestURI().getPath().substring(1);
            String bucket = host.equals(S3_HOST) ? path.substring(0, path.indexOf('/'))
                    : host.substring(0, host.length() - S3_HOST.length() - 1);
            String key = host.equals(S3_HOST) ? path.substring(bucket.length() + 1) : path;
            File object = server.s3Object(bucket, key);
            object.getParentFile().mkdirs();
            Files.write(object.toPath(), body);
            exchange.getResponseHeaders().set("ETag", "\"" + StandInServer.hex("MD5", body) + "\"");
            StandInServer.respond(exchange, 200, "text/plain", "");
        } else {
            StandInServer.respond(exchange, 400, "text/plain", "Not an S3 PUT or an SQS action: " + host);
        }
    }

    private void sqs(HttpExchange exchange, Map<String, String> form) throws IOException {
        String requestId = "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>";
        if ("CreateQueue".equals(form.get("Action"))) {
            // Unlike SQS, which returns the caller's own account id and records the queue, this
            // always returns the fixed account id and keeps nothing.
            String queueUrl = "https://" + SQS_HOST + "/000000000000/" + form.get("QueueName");
            xml(exchange, "<CreateQueueResponse><CreateQueueResult><QueueUrl>" + queueUrl
                    + "</QueueUrl></CreateQueueResult>" + requestId + "</CreateQueueResponse>");
        } else if ("SendMessage".equals(form.get("Action"))) {
            String messageBody = form.getOrDefault("MessageBody", "");
            try {
                JSONObject message = new JSONObject(messageBody);
                server.sqsMessages().put(message.optString("transactionId"), message);
            } catch (JSONException notJson) {
                // kept by SQS all the same; only JSON bodies name a file
            }
            xml(exchange, "<SendMessageResponse><SendMessageResult><MD5OfMessageBody>"
                    + StandInServer.hex("MD5", messageBody.getBytes(StandardCharsets.UTF_8))
                    + "</MD5OfMessageBody><MD5OfMessageAttributes>" + attributesMd5(form)
                    + "</MD5OfMessageAttributes><MessageId>" + UUID.randomUUID()
                    + "</MessageId></SendMessageResult>" + requestId + "</SendMessageResponse>");
        } else {
            StandInServer.respond(exchange, 400, "text/xml", "<ErrorResponse><Error><Code>InvalidAction</Code></Error></ErrorResponse>");
        }
    }

    /**
     * SQS's digest of the message attributes: for each attribute in name order, the length-prefixed
     * name and data type, the transport byte 1 (String), then the length-prefixed value.
     */
    private static String attributesMd5(Map<String, String> form) throws IOException {
        Map<String, String[]> attributes = new TreeMap<>();
        for (Map.Entry<String, String> field : form.entrySet()) {
            Matcher m = ATTRIBUTE_NAME.matcher(field.getKey());
            if (m.matches()) {
                String prefix = field.getKey().substring(0, field.getKey().length() - "Name".length());
                attributes.put(field.getValue(), new String[] {form.get(prefix + "Value.DataType"),
                        form.get(prefix + "Value.StringValue")});
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Map.Entry<String, String[]> attribute : attributes.entrySet()) {
            writeWithLength(out, attribute.getKey());
            writeWithLength(out, attribute.getValue()[0]);
            // Every attribute is digested with transport byte 1 and its StringValue, whereas SQS
            // uses byte 2 and the binary value for Binary attributes.
            out.writeByte(1);
            writeWithLength(out, attribute.getValue()[1]);
        }
        return StandInServer.hex("MD5", bytes.toByteArray());
    }

    private static void writeWithLength(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static void xml(HttpExchange exchange, String body) throws IOException {
        StandInServer.respond(exchange, 200, "text/xml", body);
    }
}
