/*
 * Defines the command-line flags shared by the TTS tools and parses arguments with Apache Commons
 * CLI. Each tool builds lists of Opt options, calls parseOptions, then printUsage, and reads
 * values with getRequiredOption or getOptionalOption only if help was not requested. Every Opt
 * constant holds a single Option object, and lookups compare its short name.
 */
package com.quanoren.auto.commons.tts;

import com.google.common.base.Strings;

import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class TTSOptParser {
    /**
     * Callers pass these Option objects into the parser lists and later query the CommandLine with
     * the same short names, so a flag's name and its lookup cannot drift apart.
     */
    enum Opt {
        TARGET_PATH(new Option("t", "targetpath", true, "The absolute path to the file or directory which should be checked.")),
        GIT_ROOT(new Option("g", "gitroot", true, "The absolute path to the local git repository which should be updated. (Defaults to /data/git/rhino)")),
        HELP(new Option("h", "help", false, "Displays this usage page.")),
        VERBOSE(new Option("v", "verbose", false, "Displays extra logging for debugging purposes")),
        ENVIRONMENT(new Option("e", "environment", true, "The default environment to use if there is none set in the code."));
        private Option opt = null;

        private Opt(Option option) {
            this.opt = option;
        }

        public Option opt() {
            return this.opt;
        }
    }

    private TTSOptParser() {
        // not intended to be instantiated
    }

    /**
     * Nothing here marks an option as required, so a missing target path is reported by
     * getRequiredOption rather than by the parser.
     */
    static CommandLine parseOptions(String[] args, List<Option> requiredParams, List<Option> optionalParams) throws ParseException {
        CommandLineParser parser = new PosixParser();
        Options options = generateParserOptions(requiredParams, optionalParams);

        return parser.parse(options, args);
    }

    /**
     * Returns true only when -h or --help was given; an empty list prints no section at all.
     */
    static boolean printUsage(CommandLine command, List<Option> requiredParams, List<Option> optionalParams) {
        boolean retVal = command.hasOption(TTSOptParser.Opt.HELP.opt().getOpt());
        if (retVal) {
            System.out.println("Usage for tcid insertion tool.");
            if (!requiredParams.isEmpty()) {
                printOptionInfo("Required", requiredParams);
            }
            if (!optionalParams.isEmpty()) {
                printOptionInfo("Optional", optionalParams);
            }
        }

        return retVal;
    }

    /**
     * @param command
     * @param requiredOpt
     * @return the value associated with this option.
     * @throws MissingArgumentException if the given required option was missing.
     */
    static String getRequiredOption(CommandLine command, Opt requiredOpt) throws MissingArgumentException {
        Option option = requiredOpt.opt();

        if (!command.hasOption(option.getOpt())) {
            throw new MissingArgumentException(requiredOpt.opt());
        }
        return command.getOptionValue(option.getOpt());
    }

    /**
     * @param command
     * @param optionalOpt
     * @return the value associated with this option or an empty String if the
     *         option wasn't set.
     */
    static String getOptionalOption(CommandLine command, Opt optionalOpt) {
        // Starts as an empty string so an unset option yields "" instead of null.
        String retVal = "";

        Option option = optionalOpt.opt();
        if (command.hasOption(option.getOpt())) {
            retVal = command.getOptionValue(option.getOpt());
        }

        return retVal;
    }

   /**
    * Both lists go into one Options set, and a repeated short name replaces the earlier entry.
    */
   private static Options generateParserOptions(List<Option> requiredParams, List<Option> optionalParams) {
        Options options = new Options();
        for (Option requiredOption : requiredParams) {
            options.addOption(requiredOption);
        }
        for (Option option : optionalParams) {
            options.addOption(option);
        }

        return options;
    }

    /**
     * All lines are built first and printed with one call.
     */
    private static void printOptionInfo(String optionType, List<Option> options) {
        System.out.println(optionType + ":");

        String help = "";
        // For "--targetpath" (12 chars), padEnd gives 20, ":    " makes 25, and padStart adds 10
        // leading spaces to reach 35; names longer than 20 chars get fewer leading spaces.
        for (Option option : options) {
            // Part 1: The padded long option name
            help += Strings.padStart(Strings.padEnd("--" + option.getLongOpt(), 20, ' ') + ":    ", 35, ' ');
            // Part 2: The Description
            help += option.getDescription() + "\n";
        }
        System.out.print(help);
    }

}
