# Stand-in helper of the node host for the Python stand-ins: appends what was asked to
# $NODE_DIR/records.
import os
import sys


def record(*words):
    with open(os.path.join(os.environ["NODE_DIR"], "records"), "a") as records:
        records.write(" ".join(words) + "\n")


if __name__ == "__main__":
    record(*sys.argv[1:])
