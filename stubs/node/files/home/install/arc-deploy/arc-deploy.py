#!/usr/bin/python3
# Stand-in for the product's cluster installer: arc-deploy.py --noprompt -f -c CONFIG, run by the
# install user under ssh-agent on the install node. It checks its arguments, that it was started
# over ssh (SSH_CONNECTION), the config (a [settings] section with clname, and [arc_nodes]) and
# that a key was added to the agent, then prints its progress, writes its log to logs/deploy.log
# and records what was asked.
import configparser
import os
import subprocess
import sys

sys.path.insert(0, os.environ["NODE_STUBS"])
from record import record

args = sys.argv[1:]
record("arc-deploy.py", *args)
if len(args) != 4 or args[:3] != ["--noprompt", "-f", "-c"]:
    print("usage: arc-deploy.py --noprompt -f -c CONFIG", file=sys.stderr)
    sys.exit(2)
if "SSH_CONNECTION" not in os.environ:
    print("error: not on the install node", file=sys.stderr)
    sys.exit(1)
if subprocess.run(["ssh-add", "-l"], capture_output=True).returncode != 0:
    print("error: no key in the ssh agent", file=sys.stderr)
    sys.exit(1)
config = configparser.ConfigParser()
if not config.read(args[3]) or not config.has_option("settings", "clname"):
    print("error: %s has no [settings] clname" % args[3], file=sys.stderr)
    sys.exit(1)
nodes = [config["arc_nodes"][key] for key in sorted(config["arc_nodes"])] if config.has_section("arc_nodes") else []
os.makedirs("logs", exist_ok=True)
with open("logs/deploy.log", "w") as log:
    for step in ["Checking nodes " + ",".join(nodes), "Installing cluster " + config["settings"]["clname"], "Deploy complete"]:
        print(step)
        log.write(step + "\n")
