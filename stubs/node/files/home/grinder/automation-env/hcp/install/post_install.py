#!/usr/bin/python3
# Stand-in for the product's post-install script: -fenodes NODES -clusterUser USER -password
# PASSWORD. It checks its arguments, records what was asked and prints what it would configure.
import os
import sys

sys.path.insert(0, os.environ["NODE_STUBS"])
from record import record

args = sys.argv[1:]
record("post_install.py", *args)
if len(args) != 6 or args[0::2] != ["-fenodes", "-clusterUser", "-password"]:
    print("usage: post_install.py -fenodes NODES -clusterUser USER -password PASSWORD", file=sys.stderr)
    sys.exit(2)
for node in args[1].split(","):
    print("Configured %s for %s" % (node, args[3]))
