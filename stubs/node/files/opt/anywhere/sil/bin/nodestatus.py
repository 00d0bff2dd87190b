#!/usr/bin/python3
# Stand-in for the node status script: "create" makes the node's status file, "collect" prints it.
# Like the real script, a failure is printed as an exception, with exit status 0.
import os
import socket
import sys

sys.path.insert(0, os.environ["NODE_STUBS"])
from record import record

STATUS = "/var/anywhere/nodestatus"
record("nodestatus.py", *sys.argv[1:])
if sys.argv[1:] == ["create"]:
    with open(STATUS, "w") as status:
        status.write("node=%s\nservices=running\n" % socket.gethostname())
    print("Node status created in " + STATUS)
elif sys.argv[1:] == ["collect"]:
    if not os.path.exists(STATUS):
        print("Exception: no node status to collect, run create first")
    else:
        print(open(STATUS).read(), end="")
else:
    print("usage: nodestatus.py create|collect", file=sys.stderr)
    sys.exit(2)
