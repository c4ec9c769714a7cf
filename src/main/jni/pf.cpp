// "pf": builds the pad protocol's messages and parses its replies for the classes in
// com.melvevia.protocol, and computes the OATH codes for com.melvevia.crypto.Otp.
//
// A message is <pfpMessage version="1.0"><NAME>...</NAME></pfpMessage>, NAME being the Java class
// name with a lower-case first letter. A request holds one element per argument; a reply one
// element per field, named as the field without m_.
#include <jni.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>

#include <cerrno>
#include <cstdio>
#include <cstdlib>
#include <ctime>
#include <string>
#include <utility>
#include <vector>

namespace {

std::string str(JNIEnv* env, jstring s)
{
	if (s == NULL) {
		return "";
	}
	const char* chars = env->GetStringUTFChars(s, NULL);
	std::string result(chars);
	env->ReleaseStringUTFChars(s, chars);
	return result;
}

std::string escape(const std::string& s)
{
	std::string result;
	for (size_t i = 0; i < s.size(); ++i) {
		switch (s[i]) {
		case '&': result += "&amp;"; break;
		case '<': result += "&lt;"; break;
		case '>': result += "&gt;"; break;
		case '"': result += "&quot;"; break;
		case '\'': result += "&apos;"; break;
		default: result += s[i];
		}
	}
	return result;
}

// The children of a request's element, added in argument order.
class Message
{
public:
	Message& add(const std::string& name, const std::string& value)
	{
		m_body += "<" + name + ">" + escape(value) + "</" + name + ">";
		return *this;
	}

	Message& add(const std::string& name, JNIEnv* env, jstring value)
	{
		return add(name, str(env, value));
	}

	Message& add(const std::string& name, bool value)
	{
		return add(name, std::string(value ? "true" : "false"));
	}

	Message& add(const std::string& name, long long value)
	{
		return add(name, std::to_string(value));
	}

	Message& raw(const std::string& xml)
	{
		m_body += xml;
		return *this;
	}

	jstring build(JNIEnv* env, const std::string& name)
	{
		std::string xml = "<pfpMessage version=\"1.0\"><" + name + ">" + m_body + "</" + name + "></pfpMessage>";
		return env->NewStringUTF(xml.c_str());
	}

private:
	std::string m_body;
};

struct Node
{
	std::string name;
	std::string text;
	std::vector<std::pair<std::string, std::string> > attributes;
	std::vector<Node> children;

	const Node* child(const std::string& childName) const
	{
		for (size_t i = 0; i < children.size(); ++i) {
			if (children[i].name == childName) {
				return &children[i];
			}
		}
		return NULL;
	}
};

// Appends a character in the modified UTF-8 that JNI's NewStringUTF reads.
void appendChar(std::string& out, unsigned long c)
{
	if (c >= 0x10000) {
		c -= 0x10000;
		appendChar(out, 0xD800 + (c >> 10));
		appendChar(out, 0xDC00 + (c & 0x3FF));
	} else if (c < 0x80 && c != 0) {
		out += char(c);
	} else if (c < 0x800) {
		out += char(0xC0 | (c >> 6));
		out += char(0x80 | (c & 0x3F));
	} else {
		out += char(0xE0 | (c >> 12));
		out += char(0x80 | ((c >> 6) & 0x3F));
		out += char(0x80 | (c & 0x3F));
	}
}

// A small XML reader: elements, attributes, text with entity references, CDATA, comments and
// processing instructions.
class Parser
{
public:
	explicit Parser(const std::string& text) : m_s(text), m_p(0) {}

	// Reads the document element; false when the text is no well-formed document.
	bool document(Node& root)
	{
		misc();
		if (!element(root)) {
			return false;
		}
		misc();
		return m_p == m_s.size();
	}

private:
	bool at(const char* s) const
	{
		return m_s.compare(m_p, std::char_traits<char>::length(s), s) == 0;
	}

	bool skipPast(const char* end)
	{
		size_t e = m_s.find(end, m_p);
		if (e == std::string::npos) {
			return false;
		}
		m_p = e + std::char_traits<char>::length(end);
		return true;
	}

	void space()
	{
		while (m_p < m_s.size() && (m_s[m_p] == ' ' || m_s[m_p] == '\t' || m_s[m_p] == '\r' || m_s[m_p] == '\n')) {
			++m_p;
		}
	}

	void misc()
	{
		for (;;) {
			space();
			if (!((at("<?") && skipPast("?>")) || (at("<!--") && skipPast("-->")) || (at("<!DOCTYPE") && skipPast(">")))) {
				return;
			}
		}
	}

	std::string name()
	{
		size_t start = m_p;
		while (m_p < m_s.size() && std::string(" \t\r\n/>=<\"'&").find(m_s[m_p]) == std::string::npos) {
			++m_p;
		}
		return m_s.substr(start, m_p - start);
	}

	bool unescape(const std::string& in, std::string& out)
	{
		for (size_t i = 0; i < in.size(); ++i) {
			if (in[i] != '&') {
				out += in[i];
				continue;
			}
			size_t end = in.find(';', i);
			if (end == std::string::npos) {
				return false;
			}
			std::string ref = in.substr(i + 1, end - i - 1);
			if (ref == "amp") out += '&';
			else if (ref == "lt") out += '<';
			else if (ref == "gt") out += '>';
			else if (ref == "quot") out += '"';
			else if (ref == "apos") out += '\'';
			else if (ref.size() > 1 && ref[0] == '#') {
				char* stop;
				unsigned long c = ref[1] == 'x' ? strtoul(ref.c_str() + 2, &stop, 16) : strtoul(ref.c_str() + 1, &stop, 10);
				if (*stop != '\0' || c > 0x10FFFF) {
					return false;
				}
				appendChar(out, c);
			} else {
				return false;
			}
			i = end;
		}
		return true;
	}

	bool element(Node& node)
	{
		if (!at("<")) {
			return false;
		}
		++m_p;
		node.name = name();
		if (node.name.empty()) {
			return false;
		}
		for (;;) {
			space();
			if (at("/>")) {
				m_p += 2;
				return true;
			}
			if (at(">")) {
				++m_p;
				break;
			}
			std::string attribute = name();
			space();
			if (attribute.empty() || !at("=")) {
				return false;
			}
			++m_p;
			space();
			if (m_p >= m_s.size() || (m_s[m_p] != '"' && m_s[m_p] != '\'')) {
				return false;
			}
			size_t end = m_s.find(m_s[m_p], m_p + 1);
			std::string value;
			if (end == std::string::npos || !unescape(m_s.substr(m_p + 1, end - m_p - 1), value)) {
				return false;
			}
			node.attributes.push_back(std::make_pair(attribute, value));
			m_p = end + 1;
		}
		for (;;) {
			if (m_p >= m_s.size()) {
				return false;
			}
			if (at("</")) {
				m_p += 2;
				if (name() != node.name) {
					return false;
				}
				space();
				if (!at(">")) {
					return false;
				}
				++m_p;
				return true;
			}
			if (at("<!--")) {
				if (!skipPast("-->")) {
					return false;
				}
			} else if (at("<![CDATA[")) {
				size_t start = m_p + 9;
				if (!skipPast("]]>")) {
					return false;
				}
				node.text += m_s.substr(start, m_p - 3 - start);
			} else if (at("<?")) {
				if (!skipPast("?>")) {
					return false;
				}
			} else if (at("<")) {
				node.children.push_back(Node());
				if (!element(node.children.back())) {
					return false;
				}
			} else {
				size_t end = m_s.find('<', m_p);
				if (end == std::string::npos || !unescape(m_s.substr(m_p, end - m_p), node.text)) {
					return false;
				}
				m_p = end;
			}
		}
	}

	const std::string& m_s;
	size_t m_p;
};

void throwParseException(JNIEnv* env, const std::string& message)
{
	jclass cls = env->FindClass("com/melvevia/protocol/ParseException");
	if (cls != NULL) {
		env->ThrowNew(cls, message.c_str());
	}
}

jfieldID field(JNIEnv* env, jclass cls, const std::string& name, const char* signature)
{
	jfieldID id = env->GetFieldID(cls, name.c_str(), signature);
	if (id == NULL) {
		env->ExceptionClear();
	}
	return id;
}

// Sets each field of self that the reply's element NAME names; texts under <phoneAppMessages> go
// to addMessage. Throws ParseException when the reply is no such message.
void parse(JNIEnv* env, jobject self, jstring data, const std::string& messageName)
{
	std::string text = str(env, data);
	Node root;
	if (!Parser(text).document(root) || root.name != "pfpMessage") {
		throwParseException(env, "not a pfpMessage document");
		return;
	}
	const Node* message = root.child(messageName);
	if (message == NULL) {
		throwParseException(env, "no " + messageName + " in the message");
		return;
	}
	jclass cls = env->GetObjectClass(self);
	for (size_t i = 0; i < message->children.size(); ++i) {
		const Node& c = message->children[i];
		std::string fieldName = "m_" + c.name;
		jfieldID id;
		if (c.name == "phoneAppMessages") {
			jmethodID addMessage = env->GetMethodID(cls, "addMessage", "(Ljava/lang/String;Ljava/lang/String;)V");
			for (size_t m = 0; addMessage != NULL && m < c.children.size(); ++m) {
				const Node& msg = c.children[m];
				for (size_t a = 0; a < msg.attributes.size(); ++a) {
					if (msg.attributes[a].first == "name") {
						jstring key = env->NewStringUTF(msg.attributes[a].second.c_str());
						jstring value = env->NewStringUTF(msg.text.c_str());
						env->CallVoidMethod(self, addMessage, key, value);
						env->DeleteLocalRef(key);
						env->DeleteLocalRef(value);
					}
				}
			}
			if (addMessage == NULL) {
				env->ExceptionClear();
			}
		} else if ((id = field(env, cls, fieldName, "Ljava/lang/String;")) != NULL) {
			jstring value = env->NewStringUTF(c.text.c_str());
			env->SetObjectField(self, id, value);
			env->DeleteLocalRef(value);
		} else if ((id = field(env, cls, fieldName, "Z")) != NULL) {
			env->SetBooleanField(self, id, c.text == "true" ? JNI_TRUE : JNI_FALSE);
		} else {
			jfieldID intId = field(env, cls, fieldName, "I");
			jfieldID longId = intId != NULL ? NULL : field(env, cls, fieldName, "J");
			if (intId == NULL && longId == NULL) {
				continue;
			}
			char* end;
			errno = 0;
			long long number = strtoll(c.text.c_str(), &end, 10);
			if (c.text.empty() || *end != '\0' || errno != 0) {
				throwParseException(env, c.name + " is not a number: " + c.text);
				return;
			}
			if (intId != NULL) {
				env->SetIntField(self, intId, (jint) number);
			} else {
				env->SetLongField(self, longId, (jlong) number);
			}
		}
	}
}

// RFC 4226: the 6-digit HOTP of a base32 (RFC 4648) secret at a counter.
std::string hotp(const std::string& base32Secret, unsigned long long counter)
{
	std::string key;
	unsigned int buffer = 0;
	int bits = 0;
	for (size_t i = 0; i < base32Secret.size(); ++i) {
		char ch = base32Secret[i];
		int value;
		if (ch >= 'A' && ch <= 'Z') value = ch - 'A';
		else if (ch >= 'a' && ch <= 'z') value = ch - 'a';
		else if (ch >= '2' && ch <= '7') value = ch - '2' + 26;
		else continue; // padding and separators
		buffer = (buffer << 5) | value;
		bits += 5;
		if (bits >= 8) {
			bits -= 8;
			key += char((buffer >> bits) & 0xFF);
		}
	}

	unsigned char message[8];
	for (int i = 7; i >= 0; --i) {
		message[i] = (unsigned char) (counter & 0xFF);
		counter >>= 8;
	}
	unsigned char digest[EVP_MAX_MD_SIZE];
	unsigned int length = 0;
	HMAC(EVP_sha1(), key.data(), (int) key.size(), message, sizeof message, digest, &length);

	int offset = digest[length - 1] & 0x0F;
	unsigned long binary = ((unsigned long) (digest[offset] & 0x7F) << 24) | ((unsigned long) digest[offset + 1] << 16)
			| ((unsigned long) digest[offset + 2] << 8) | digest[offset + 3];
	char code[8];
	snprintf(code, sizeof code, "%06lu", binary % 1000000);
	return code;
}

} // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_melvevia_crypto_Otp_generateTotp(JNIEnv* env, jclass, jstring sharedSecret)
{
	// RFC 6238: the HOTP at the number of 30-second steps since the epoch
	return env->NewStringUTF(hotp(str(env, sharedSecret), (unsigned long long) time(NULL) / 30).c_str());
}

JNIEXPORT jstring JNICALL Java_com_melvevia_crypto_Otp_generateValidationCode(JNIEnv* env, jclass, jstring sharedSecret, jlong oathCounter)
{
	return env->NewStringUTF(hotp(str(env, sharedSecret), (unsigned long long) oathCounter).c_str());
}

JNIEXPORT jstring JNICALL Java_com_melvevia_protocol_AuthenticationRequest_constructAuthenticationRequest(JNIEnv* env, jobject,
		jstring guid, jstring oathCode, jboolean needDosPreventer, jstring token, jstring version, jstring osVersion)
{
	return Message().add("guid", env, guid).add("oathCode", env, oathCode).add("needDosPreventer", needDosPreventer == JNI_TRUE)
			.add("token", env, token).add("version", env, version).add("osVersion", env, osVersion)
			.build(env, "authenticationRequest");
}

JNIEXPORT jstring JNICALL Java_com_melvevia_protocol_AuthenticationResultRequest_constructAuthenticationResultRequest(JNIEnv* env, jobject,
		jstring guid, jstring token, jstring version, jstring osVersion, jint result, jstring newToken, jstring newNotificationType,
		jlong oathTokenCounter)
{
	return Message().add("guid", env, guid).add("token", env, token).add("version", env, version).add("osVersion", env, osVersion)
			.add("result", (long long) result).add("newToken", env, newToken).add("newNotificationType", env, newNotificationType)
			.add("oathTokenCounter", (long long) oathTokenCounter).build(env, "authenticationResultRequest");
}

JNIEXPORT jstring JNICALL Java_com_melvevia_protocol_CheckForAuthenticationRequest_constructCheckForAuthenticationRequest(JNIEnv* env, jobject,
		jstring dosPreventer, jstring deviceToken, jstring previousDeviceToken)
{
	return Message().add("dosPreventer", env, dosPreventer).add("deviceToken", env, deviceToken)
			.add("previousDeviceToken", env, previousDeviceToken).build(env, "checkForAuthenticationRequest");
}

JNIEXPORT jstring JNICALL Java_com_melvevia_protocol_DeviceTokenChangeRequest_constructDeviceTokenChangeRequest(JNIEnv* env, jobject,
		jstring dosPreventer, jstring oldDeviceToken, jstring newDeviceToken)
{
	return Message().add("dosPreventer", env, dosPreventer).add("oldDeviceToken", env, oldDeviceToken)
			.add("newDeviceToken", env, newDeviceToken).build(env, "deviceTokenChangeRequest");
}

JNIEXPORT jstring JNICALL Java_com_melvevia_protocol_PinChangeRequest_constructPinChangeRequest(JNIEnv* env, jobject,
		jstring guid, jstring token, jstring version, jstring osVersion, jstring pin)
{
	return Message().add("guid", env, guid).add("token", env, token).add("version", env, version).add("osVersion", env, osVersion)
			.add("pin", env, pin).build(env, "pinChangeRequest");
}

JNIEXPORT jstring JNICALL Java_com_melvevia_protocol_PinValidationRequest_constructPinValidationRequest(JNIEnv* env, jobject,
		jstring guid, jstring token, jstring version, jstring osVersion, jstring pin)
{
	return Message().add("guid", env, guid).add("token", env, token).add("version", env, version).add("osVersion", env, osVersion)
			.add("pin", env, pin).build(env, "pinValidationRequest");
}

JNIEXPORT jstring JNICALL Java_com_melvevia_protocol_ValidateDeviceTokenRequest_constructValidateDeviceTokenRequest(JNIEnv* env, jobject,
		jstring guid, jboolean needDosPreventer, jstring token, jstring version, jstring osVersion, jboolean result, jobjectArray accounts)
{
	jclass accountClass = env->FindClass("com/melvevia/protocol/Account");
	jfieldID fields[] = {
		env->GetFieldID(accountClass, "m_groupKey", "Ljava/lang/String;"),
		env->GetFieldID(accountClass, "m_username", "Ljava/lang/String;"),
		env->GetFieldID(accountClass, "m_oathCode", "Ljava/lang/String;"),
	};
	const char* names[] = { "groupKey", "username", "oathCode" };
	jsize count = accounts == NULL ? 0 : env->GetArrayLength(accounts);
	std::string xml = "<accounts>";
	for (jsize i = 0; i < count; ++i) {
		jobject account = env->GetObjectArrayElement(accounts, i);
		xml += "<account>";
		for (int f = 0; f < 3; ++f) {
			jstring value = (jstring) env->GetObjectField(account, fields[f]);
			xml += "<" + std::string(names[f]) + ">" + escape(str(env, value)) + "</" + names[f] + ">";
			env->DeleteLocalRef(value);
		}
		xml += "</account>";
		env->DeleteLocalRef(account);
	}
	xml += "</accounts>";
	return Message().add("guid", env, guid).add("needDosPreventer", needDosPreventer == JNI_TRUE).add("token", env, token)
			.add("version", env, version).add("osVersion", env, osVersion).add("result", result == JNI_TRUE).raw(xml)
			.build(env, "validateDeviceTokenRequest");
}

JNIEXPORT void JNICALL Java_com_melvevia_protocol_AuthenticationResponse_parseAuthenticationResponse(JNIEnv* env, jobject self, jstring data)
{
	parse(env, self, data, "authenticationResponse");
}

JNIEXPORT void JNICALL Java_com_melvevia_protocol_AuthenticationResultResponse_parseAuthenticationResultResponse(JNIEnv* env, jobject self, jstring data)
{
	parse(env, self, data, "authenticationResultResponse");
}

JNIEXPORT void JNICALL Java_com_melvevia_protocol_CheckForAuthenticationResponse_parseCheckForAuthenticationResponse(JNIEnv* env, jobject self, jstring data)
{
	parse(env, self, data, "checkForAuthenticationResponse");
}

JNIEXPORT void JNICALL Java_com_melvevia_protocol_DeviceTokenChangeResponse_parseDeviceTokenChangeResponse(JNIEnv* env, jobject self, jstring data)
{
	parse(env, self, data, "deviceTokenChangeResponse");
}

JNIEXPORT void JNICALL Java_com_melvevia_protocol_PinChangeResponse_parsePinChangeResponse(JNIEnv* env, jobject self, jstring data)
{
	parse(env, self, data, "pinChangeResponse");
}

JNIEXPORT void JNICALL Java_com_melvevia_protocol_PinValidationResponse_parsePinValidationResponse(JNIEnv* env, jobject self, jstring data)
{
	parse(env, self, data, "pinValidationResponse");
}

JNIEXPORT void JNICALL Java_com_melvevia_protocol_ValidateDeviceTokenResponse_parseValidateDeviceTokenResponse(JNIEnv* env, jobject self, jstring data)
{
	parse(env, self, data, "validateDeviceTokenResponse");
}

} // extern "C"
