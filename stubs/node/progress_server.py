#!/usr/bin/python3
# Stand-in for the installer's progress server, which can't be had: listens on 127.0.0.1:PORT,
# reads the request each client sends (a JSON array [minTime, maxTime]), then streams the lines
# of PROGRESS_FILE (JSON article chunks ending in END, and a closing DONE or ERROR; a line may hold
# two messages, or end inside a marker), each sent on its own after a short pause, and closes the
# connection.
import json
import socket
import sys
import time

port, progress_file = int(sys.argv[1]), sys.argv[2]
server = socket.socket()
server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
server.bind(("127.0.0.1", port))
server.listen()
while True:
    client, _ = server.accept()
    with client:
        try:
            request = json.JSONDecoder().raw_decode(client.recv(1024).decode())[0]
        except ValueError:
            continue
        if not (isinstance(request, list) and len(request) == 2 and all(isinstance(t, int) for t in request)):
            continue
        for message in open(progress_file).read().splitlines():
            time.sleep(0.2)
            client.sendall(message.encode())
        time.sleep(0.2)
