#!/usr/bin/python3
# Stand-in for the PXE OS installer: arc_install.py [-r] [-e] [-f] [-t TIMEOUT] cluster_name
# build_name. It checks its arguments, records what was asked and prints the steps it would take.
import argparse
import os
import sys

sys.path.insert(0, os.environ["NODE_STUBS"])
from record import record

parser = argparse.ArgumentParser(prog="arc_install.py")
parser.add_argument("-r", action="store_true", help="reboot during the install")
parser.add_argument("-e", action="store_true", help="raise an error if there are errors")
parser.add_argument("-f", action="store_true", help="force the install")
parser.add_argument("-t", type=int, metavar="TIMEOUT", help="timeout in seconds")
parser.add_argument("cluster_name")
parser.add_argument("build_name")
args = parser.parse_args()
record("arc_install.py", *sys.argv[1:])
print("Installing %s on cluster %s%s" % (args.build_name, args.cluster_name, " with reboot" if args.r else ""))
print("Install complete")
