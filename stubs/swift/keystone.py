#!/usr/bin/python3
# Stand-in for Keystone's v2.0 sign-in (Debian's keystone serves only v3): POST /v2.0/tokens with
# {"auth": {"passwordCredentials": {"username", "password"}, "tenantName"}} logs in to Swift's
# tempauth (given as TEMPAUTH_URL) as tenant:username with that password, and answers with the
# token that tempauth issued and the object-store endpoint; a login that tempauth refuses is
# refused (401).
import http.server
import json
import sys
import urllib.error
import urllib.request

port, tempauth_url = int(sys.argv[1]), sys.argv[2]


class Keystone(http.server.BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path.rstrip("/") != "/v2.0/tokens":
            return self.answer(404, {"error": {"code": 404, "title": "Not Found", "message": self.path}})
        try:
            auth = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))["auth"]
            tenant = auth["tenantName"]
            user = auth["passwordCredentials"]["username"]
            password = auth["passwordCredentials"]["password"]
        except (ValueError, KeyError, TypeError):
            return self.answer(400, {"error": {"code": 400, "title": "Bad Request", "message": "Malformed auth request"}})
        request = urllib.request.Request(tempauth_url, headers={"X-Auth-User": tenant + ":" + user, "X-Auth-Key": password})
        try:
            with urllib.request.urlopen(request) as response:
                token, url = response.headers["X-Auth-Token"], response.headers["X-Storage-Url"]
        except urllib.error.HTTPError:
            return self.answer(401, {"error": {"code": 401, "title": "Unauthorized", "message": "The request you have made requires authentication."}})
        endpoint = {"id": "1", "region": "RegionOne", "publicURL": url, "internalURL": url, "adminURL": url}
        self.answer(200, {"access": {
            "token": {"id": token, "expires": "2099-01-01T00:00:00Z", "tenant": {"id": tenant, "name": tenant, "enabled": True}},
            "serviceCatalog": [{"type": "object-store", "name": "swift", "endpoints": [endpoint]}],
            "user": {"id": user, "name": user, "username": user, "roles": []},
            "metadata": {"is_admin": False, "roles": []}}})


http.server.HTTPServer(("127.0.0.1", port), Keystone).serve_forever()
