package com.taldatec.repository;

import com.taldatec.common.ProgressWatcher;
import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.smi.SMIRepository;
import com.taldatec.smiparser.MIBModelConverter;
import com.taldatec.smiparser.MIBSourceParser;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.SMIParseException;
import com.talvador.smi.CompilationMonitor;
import com.talvador.smi.CompilationResult;
import com.talvador.smi.SmiCompiler;
import com.talvador.smi.SmiError;
import com.talvador.smibridge.ExtCompilationResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jsmiparser.smi.SmiModule;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Stores compiled MIB modules in a directory, one file per module. A module file holds the
 * module's {@link ModuleInfo}, the serialized {@link MIBModule} with its objects, and the source
 * text it was compiled from, which resolves the imports of modules compiled later.
 */
public class DefaultRepositoryManager implements RepositoryManager {

    private static final LogAdapter logger = LogFactory.getLogger(DefaultRepositoryManager.class);

    /** File name extension of a stored module. */
    public static final String MODULE_SUFFIX = ".mod";

    /** Whether stored and loaded modules are logged. */
    public boolean verbose = true;

    private File repositoryDirectory;
    private boolean useCompression = true;
    private int maxErrors = 20;
    /** Module name to the time of its file when it was last read for loading. */
    private final Map<String, Long> loadTimes = Collections.synchronizedMap(new HashMap<String, Long>());
    /** Module file to its info, valid while the file keeps its time. */
    private final Map<File, Object[]> infoCache = Collections.synchronizedMap(new HashMap<File, Object[]>());

    public DefaultRepositoryManager() {
    }

    /**
     * Uses the given directory as repository. A new repository is an empty directory.
     *
     * @throws IOException if the directory does not exist or cannot be read.
     */
    public void open(File directory) throws IOException {
        if (!directory.isDirectory() || !directory.canRead()) {
            throw new IOException("'" + directory + "' is no readable directory");
        }
        repositoryDirectory = directory;
        infoCache.clear();
    }

    public void close() {
        repositoryDirectory = null;
        infoCache.clear();
    }

    public File getRepositoryDirectory() {
        return repositoryDirectory;
    }

    /**
     * Sets the number of errors reported per file at most.
     */
    public void setMaxErrors(int maxErrors) {
        this.maxErrors = maxErrors;
    }

    public int getMaxErrors() {
        return maxErrors;
    }

    /**
     * Sets whether module files are written GZIP compressed; both forms are read.
     */
    public void setUseCompression(boolean useCompression) {
        this.useCompression = useCompression;
    }

    public String[] getModuleNames() throws IOException {
        File[] files = directory().listFiles();
        if (files == null) {
            throw new IOException("Cannot read MIB repository directory " + repositoryDirectory);
        }
        List<String> names = new ArrayList<String>();
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(MODULE_SUFFIX)) {
                names.add(f.getName().substring(0, f.getName().length() - MODULE_SUFFIX.length()));
            }
        }
        Collections.sort(names);
        return names.toArray(new String[0]);
    }

    public boolean containsModule(String moduleName) {
        return (repositoryDirectory != null) && moduleFile(moduleName).isFile();
    }

    public ModuleInfo[] getModuleInfos() throws IOException {
        return getModuleInfos(null);
    }

    /**
     * Returns the infos of all modules; unreadable modules are left out.
     *
     * @param progressWatcher shows that the repository is being read (not used otherwise).
     */
    public ModuleInfo[] getModuleInfos(ProgressWatcher progressWatcher) throws IOException {
        String[] names = getModuleNames();
        List<ModuleInfo> infos = new ArrayList<ModuleInfo>(names.length);
        for (String name : names) {
            try {
                infos.add(getModuleInfo(name));
            }
            catch (IOException ex) {
                logger.warn("Skipping unreadable MIB module " + name + ": " + ex.getMessage());
            }
        }
        return infos.toArray(new ModuleInfo[0]);
    }

    public ModuleInfo getModuleInfo(String moduleName) throws IOException {
        File f = moduleFile(moduleName);
        Object[] cached = infoCache.get(f);
        if (cached != null && ((Long) cached[0]).longValue() == f.lastModified()) {
            return (ModuleInfo) cached[1];
        }
        ModuleInfo info = (ModuleInfo) readModuleFile(moduleName, 1)[0];
        infoCache.put(f, new Object[] {f.lastModified(), info});
        return info;
    }

    public MIBModule[] getModules() throws IOException {
        String[] names = getModuleNames();
        List<MIBModule> modules = new ArrayList<MIBModule>(names.length);
        for (String name : names) {
            MIBModule m = getModule(name, true);
            if (m != null) {
                modules.add(m);
            }
        }
        return modules.toArray(new MIBModule[0]);
    }

    public MIBModule getModule(String moduleName, boolean ignoreErrors) throws IOException {
        try {
            return (MIBModule) readModuleFile(moduleName, 2)[1];
        }
        catch (IOException ex) {
            if (ignoreErrors) {
                logger.debug("Cannot read MIB module " + moduleName + ": " + ex.getMessage());
                return null;
            }
            throw ex;
        }
    }

    /**
     * Returns the source text the module was compiled from, or <code>null</code>.
     */
    public String getModuleSource(String moduleName) throws IOException {
        return (String) readModuleFile(moduleName, 4)[2];
    }

    public MIBObject[] getObjects(String moduleName) throws IOException {
        long time = moduleFile(moduleName).lastModified();
        MIBModule module = getModule(moduleName, false);
        loadTimes.put(moduleName, time);
        return module.getObjects();
    }

    public MIBObject[] getImportedObjects(String moduleName) throws IOException {
        MIBModule module = getModule(moduleName, false);
        List<MIBObject> imported = new ArrayList<MIBObject>();
        Map<String, MIBModule> sources = new HashMap<String, MIBModule>();
        for (MIBImport imp : module.getImports()) {
            MIBModule source = sources.get(imp.getSource());
            if (source == null && !sources.containsKey(imp.getSource())) {
                source = containsModule(imp.getSource()) ? getModule(imp.getSource(), true) : null;
                sources.put(imp.getSource(), source);
            }
            if (source == null || imp.getImportsVector() == null) {
                continue;
            }
            for (MIBObject o : source.getObjects()) {
                if (imp.imports(o.getName())) {
                    imported.add(o);
                }
            }
        }
        return imported.toArray(new MIBObject[0]);
    }

    /**
     * Removes a module from the repository.
     *
     * @return <code>true</code> if the module was removed.
     */
    public boolean deleteModule(String moduleName) {
        File f = moduleFile(moduleName);
        infoCache.remove(f);
        return f.delete();
    }

    /**
     * Stores a module, replacing a stored module of the same name.
     *
     * @param module the compiled module.
     * @param sourceText the source text it was compiled from.
     * @param fileName the name of the source file.
     * @param sourceLastModified the time of the source file.
     */
    public void storeModule(MIBModule module, String sourceText, String fileName, long sourceLastModified)
        throws IOException {
        File f = moduleFile(module.getModuleName());
        File tmp = new File(f.getPath() + ".tmp");
        OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
        if (useCompression) {
            out = new GZIPOutputStream(out);
        }
        ObjectOutputStream oos = new ObjectOutputStream(out);
        try {
            oos.writeObject(new ModuleInfo(module.getModuleName(), module.getImportSources()));
            oos.writeObject(module);
            oos.writeObject(sourceText);
            oos.writeObject(fileName);
            oos.writeObject(Long.valueOf(sourceLastModified));
        }
        finally {
            oos.close();
        }
        infoCache.remove(f);
        if (f.exists() && !f.delete()) {
            throw new IOException("Cannot replace " + f);
        }
        if (!tmp.renameTo(f)) {
            throw new IOException("Cannot write " + f);
        }
        if (verbose) {
            logger.info("Stored MIB module " + module.getModuleName() + " in " + f);
        }
    }

    /**
     * Returns the time of the source file the stored module was compiled from, or -1 if the
     * module is not stored.
     */
    public long getSourceLastModified(String moduleName) {
        if (!containsModule(moduleName)) {
            return -1;
        }
        try {
            return ((Long) readModuleFile(moduleName, 5)[4]).longValue();
        }
        catch (IOException ex) {
            return -1;
        }
    }

    /**
     * Loads a stored module with the objects it imports into the given MIB repository,
     * replacing a loaded module of the same name.
     */
    public void loadModule(MIBRepository repository, String moduleName) throws IOException {
        long time = moduleFile(moduleName).lastModified();
        MIBModule module = getModule(moduleName, false);
        MIBObject[] imported = getImportedObjects(moduleName);
        repository.addModule(module);
        for (MIBObject o : imported) {
            repository.addObject(o);
        }
        loadTimes.put(moduleName, time);
        if (verbose) {
            logger.info("Loaded MIB module " + moduleName);
        }
    }

    /**
     * Brings the loaded modules up to date with the repository: modules that differ in the
     * repository from when they were loaded are loaded again, modules that are not in the
     * repository are unloaded.
     *
     * @param repository the MIB repository with the loaded modules.
     * @param changedModules receives the names of the modules to reload.
     * @param removedModules receives the names of the modules to unload.
     * @param listOnly if <code>true</code>, the lists are filled but the MIB repository is not
     *                 changed.
     * @return <code>true</code> if a module is to be reloaded or unloaded.
     */
    public boolean refresh(MIBRepository repository, List<String> changedModules,
                           List<String> removedModules, boolean listOnly) {
        if (repositoryDirectory == null) {
            return false;
        }
        // modules loaded object by object are known from their load time only
        java.util.Set<String> loaded = new java.util.TreeSet<String>(loadTimes.keySet());
        for (Iterator it = repository.modulesIterator(); it.hasNext(); ) {
            loaded.add(((MIBModule) it.next()).getModuleName());
        }
        for (String name : loaded) {
            File f = moduleFile(name);
            Long loadTime = loadTimes.get(name);
            if (!f.isFile()) {
                removedModules.add(name);
                if (!listOnly) {
                    repository.removeModule(name);
                    loadTimes.remove(name);
                }
            }
            else if (loadTime != null && f.lastModified() != loadTime.longValue()) {
                changedModules.add(name);
                if (!listOnly) {
                    try {
                        loadModule(repository, name);
                    }
                    catch (IOException ex) {
                        logger.error("Could not reload MIB module " + name + ": " + ex.getMessage());
                    }
                }
            }
        }
        if (!listOnly && !(changedModules.isEmpty() && removedModules.isEmpty())) {
            repository.structureChanged();
        }
        return !changedModules.isEmpty() || !removedModules.isEmpty();
    }

    /**
     * Reads every module of the repository and checks that the modules it imports from are
     * there.
     *
     * @return one line per problem found, empty if the repository is valid.
     */
    public String[] verifyRepository(ProgressWatcher progressWatcher) throws IOException {
        List<String> lines = new ArrayList<String>();
        String[] names = getModuleNames();
        List<String> all = Arrays.asList(names);
        for (String name : names) {
            try {
                MIBModule m = getModule(name, false);
                if (!name.equals(m.getModuleName())) {
                    lines.add(name + ": file holds module " + m.getModuleName());
                }
                for (String source : m.getImportSources()) {
                    if (!all.contains(source)) {
                        lines.add(name + ": imports from missing module " + source);
                    }
                }
            }
            catch (IOException ex) {
                lines.add(name + ": unreadable (" + ex.getMessage() + ")");
            }
        }
        return lines.toArray(new String[0]);
    }

    /**
     * Compiles a MIB file into the repository with standard error checking.
     *
     * @return the infos of the stored modules.
     * @throws SMIParseException if the file has errors; nothing is stored then.
     */
    public ModuleInfo[] addModules(File file) throws SMIParseException, IOException {
        return addModules(file, SmiCompiler.Strictness.standard);
    }

    /**
     * Compiles a MIB file into the repository; only syntax errors prevent storing.
     */
    public ModuleInfo[] addModulesLeniently(File file) throws SMIParseException, IOException {
        return addModules(file, SmiCompiler.Strictness.lenient);
    }

    private ModuleInfo[] addModules(File file, SmiCompiler.Strictness strictness)
        throws SMIParseException, IOException {
        InputStream in = new FileInputStream(file);
        MIBSourceParser.Source source;
        try {
            source = MIBSourceParser.read(in, file.getPath(), file.lastModified(), null);
        }
        finally {
            in.close();
        }
        CompilationResult result = compile(Collections.singletonList(source), null, null,
                                           SmiCompiler.TargetMode.storeIntoRepository,
                                           SmiCompiler.OverwriteMode.overwriteAlways, strictness, false).get(0);
        throwOnError(result);
        List<ModuleInfo> infos = new ArrayList<ModuleInfo>();
        for (String name : result.getModuleNames()) {
            infos.add(getModuleInfo(name));
        }
        return infos.toArray(new ModuleInfo[0]);
    }

    /**
     * Compiles the MIB modules read from a stream into a new MIB repository; nothing is stored.
     * Imports are resolved from the modules of the given repository manager.
     *
     * @param in the MIB source text.
     * @param importResolver the repository manager that resolves imports.
     * @param lenient if <code>true</code>, only syntax errors fail.
     * @throws SMIParseException if the text has errors.
     */
    public MIBRepository createRepository(InputStream in, RepositoryManager importResolver, boolean lenient)
        throws IOException, SMIParseException {
        MIBSourceParser.Source source = MIBSourceParser.read(in, "stream", System.currentTimeMillis(), null);
        DefaultRepositoryManager resolver =
            (importResolver instanceof DefaultRepositoryManager) ? (DefaultRepositoryManager) importResolver : this;
        MIBSourceParser parser = new MIBSourceParser();
        parser.setMaxErrors(maxErrors);
        parser.parse(Collections.singletonList(source), resolver.importSources(Collections.singletonList(source)),
                     lenient);
        throwOnError(new CompilationResult(source.getName(), null, parser.getErrors(source)));
        MIBRepository repository = new MIBRepository();
        for (SmiModule m : parser.getModules(source)) {
            MIBModule module = new MIBModelConverter(m, source.getText()).getMIBModule();
            repository.addModule(module);
        }
        return repository;
    }

    private static void throwOnError(CompilationResult result) throws SMIParseException {
        if (result.hasErrors()) {
            SmiError e = result.getSmiErrorList().get(0);
            throw new SMIParseException(e.getMessage(), e.getRow());
        }
    }

    /**
     * Compiles MIB sources.
     *
     * @param sources the MIB texts, one per file.
     * @param repository the MIB repository to load into, for
     *                   {@link SmiCompiler.TargetMode#storeIntoRepositoryAndLoad}.
     * @param monitor receives the progress, may be <code>null</code>.
     * @param forwardTokenTree if <code>true</code>, each result is an {@link ExtCompilationResult}
     *                         with a MIB repository holding the file's modules.
     * @return one result per source.
     */
    public List<CompilationResult> compile(List<MIBSourceParser.Source> sources, MIBRepository repository,
                                           CompilationMonitor monitor, SmiCompiler.TargetMode targetMode,
                                           SmiCompiler.OverwriteMode overwriteMode,
                                           SmiCompiler.Strictness strictness, boolean forwardTokenTree)
        throws IOException {
        boolean store = (targetMode != SmiCompiler.TargetMode.checkOnly);
        if (store && repositoryDirectory == null) {
            throw new IOException("No MIB repository open");
        }
        if (monitor != null && !monitor.sortingProgress("Resolving imports", 0, 1)) {
            return new ArrayList<CompilationResult>();
        }
        Collection<MIBSourceParser.Source> imports = importSources(sources);
        if (monitor != null) {
            monitor.sortingProgress("Parsing", 1, 1);
        }
        MIBSourceParser parser = new MIBSourceParser();
        parser.setMaxErrors(maxErrors);
        boolean lenient = (strictness == SmiCompiler.Strictness.lenient);
        parser.parse(sources, imports, lenient);

        List<CompilationResult> results = new ArrayList<CompilationResult>(sources.size());
        List<String> toLoad = new ArrayList<String>();
        for (int i = 0; i < sources.size(); i++) {
            MIBSourceParser.Source source = sources.get(i);
            if (monitor != null && !monitor.compilationProgress(source.getName(), i, sources.size())) {
                break;
            }
            List<SmiError> errors = parser.getErrors(source);
            List<String> moduleNames = new ArrayList<String>();
            MIBRepository tree = forwardTokenTree ? new MIBRepository() : null;
            boolean failed = !errors.isEmpty() || parser.hasSyntaxErrors(source);
            List<MIBModule> modules = new ArrayList<MIBModule>();
            for (SmiModule m : parser.getModules(source)) {
                moduleNames.add(m.getId());
                if (!failed) {
                    modules.add(new MIBModelConverter(m, source.getText()).getMIBModule());
                }
            }
            CompilationResult result = forwardTokenTree ?
                new ExtCompilationResult(source.getName(), moduleNames, errors, source.getZipFileName(),
                                         new SMIRepository(tree)) :
                new CompilationResult(source.getName(), moduleNames, errors, source.getZipFileName());
            for (MIBModule module : modules) {
                if (tree != null) {
                    tree.addModule(module);
                }
                if (!store) {
                    continue;
                }
                String name = module.getModuleName();
                if (keepStored(name, source, overwriteMode)) {
                    result.addKeptModuleName(name);
                }
                else {
                    storeModule(module, source.getText(), source.getName(), source.getLastModified());
                }
                toLoad.add(name);
            }
            results.add(result);
        }
        if (targetMode == SmiCompiler.TargetMode.storeIntoRepositoryAndLoad && repository != null) {
            for (String name : toLoad) {
                loadModule(repository, name);
            }
            repository.structureChanged();
        }
        return results;
    }

    private boolean keepStored(String moduleName, MIBSourceParser.Source source,
                               SmiCompiler.OverwriteMode overwriteMode) {
        switch (overwriteMode) {
            case addNewOnly:
                return containsModule(moduleName);
            case overwriteIfNewer:
                return getSourceLastModified(moduleName) >= source.getLastModified();
            default:
                return false;
        }
    }

    /**
     * The stored sources of the modules the given sources import (directly or indirectly) and do
     * not define themselves.
     */
    Collection<MIBSourceParser.Source> importSources(List<MIBSourceParser.Source> sources) {
        Map<String, MIBSourceParser.Source> result = new LinkedHashMap<String, MIBSourceParser.Source>();
        List<String> defined = new ArrayList<String>();
        LinkedList<String> wanted = new LinkedList<String>();
        for (MIBSourceParser.Source s : sources) {
            defined.addAll(s.getDefinedModules());
            wanted.addAll(s.getImportedModules());
        }
        while (!wanted.isEmpty()) {
            String name = wanted.removeFirst();
            if (defined.contains(name) || result.containsKey(name) || !containsModule(name)) {
                continue;
            }
            try {
                String text = getModuleSource(name);
                if (text != null) {
                    MIBSourceParser.Source s = new MIBSourceParser.Source(name, text, 0, null);
                    result.put(name, s);
                    wanted.addAll(s.getImportedModules());
                }
            }
            catch (IOException ex) {
                logger.warn("Cannot read source of MIB module " + name + ": " + ex.getMessage());
            }
        }
        return result.values();
    }

    private File directory() throws IOException {
        if (repositoryDirectory == null) {
            throw new IOException("No MIB repository open");
        }
        return repositoryDirectory;
    }

    private File moduleFile(String moduleName) {
        return new File(repositoryDirectory, moduleName + MODULE_SUFFIX);
    }

    /**
     * Reads the first <code>count</code> entries of a module file.
     */
    private Object[] readModuleFile(String moduleName, int count) throws IOException {
        File f = new File(directory(), moduleName + MODULE_SUFFIX);
        InputStream in = new BufferedInputStream(new FileInputStream(f));
        try {
            in.mark(2);
            int b1 = in.read();
            int b2 = in.read();
            in.reset();
            if (b1 == 0x1f && b2 == 0x8b) {
                in = new GZIPInputStream(in);
            }
            ObjectInputStream ois = new ObjectInputStream(in);
            Object[] entries = new Object[count];
            for (int i = 0; i < count; i++) {
                entries[i] = ois.readObject();
            }
            return entries;
        }
        catch (ClassNotFoundException | ClassCastException ex) {
            throw new IOException("Invalid MIB module file " + f + ": " + ex.getMessage(), ex);
        }
        finally {
            in.close();
        }
    }
}
